/*
 * Shows a questionnaire section's rows in a RecyclerView, one card per row. Each card lays out the
 * row's table-compatible section items either stacked as a list or side by side as table columns.
 * The constructor inflates the list and builds the inner adapter, then passes the section to
 * setData, which connects the section's data source to the adapter and swaps it in. On bind, the
 * adapter fills the business-object fields and marker icon from the row's columns, then creates or
 * refreshes the item views and reattaches listeners to a still-open date or time picker. The
 * adapter also remembers the last focused EditText and its row, so the first Back press only hides
 * the keyboard and clears that focus.
 */
package com.solroren.sw.module.questionnaire.table_quest;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solroren.sw.corelib.upl.UPL;
import com.solroren.sw.corelib.upl.enums.EUplObjectType;
import com.solroren.sw.corelib.widget.datetimepicker.date.DatePickerDialog;
import com.solroren.sw.corelib.widget.datetimepicker.time.TimePickerDialog;
import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.Utils;
import com.solroren.sw.module.questionnaire.components.Section;
import com.solroren.sw.module.questionnaire.components.SectionItem;
import com.solroren.sw.module.questionnaire.components.SectionItemData;
import com.solroren.sw.module.questionnaire.components.SectionItemFactory;
import com.solroren.sw.module.questionnaire.components.TableSectionItemFactory;
import com.solroren.sw.module.questionnaire.widgets.DateInputWidget;
import com.solroren.sw.module.questionnaire.widgets.DateTimeInputWidget;
import com.solroren.sw.module.questionnaire.widgets.OnRemoveLastSelectedInputWidgetListener;
import com.solroren.sw.module.questionnaire.widgets.OnSaveLastPopUpDataListener;
import com.solroren.sw.module.questionnaire.widgets.OnSaveLastSelectedInputWidgetListener;
import com.solroren.sw.module.questionnaire.widgets.TimeInputWidget;

import java.util.HashSet;
import java.util.List;

/**
 * view for displaying questionnaire as a table
 * can display as table or as ListView
 */
public class QTableView extends RelativeLayout {
    /**
     * Compared with the start of row column 3. When the column starts with this text, the
     * business-object field block is hidden for that row.
     */
    private static final String NO_FIELDS = "null";
    /**
     * Visualization modes are passed to the adapter and to TableSectionItemFactory. LIST_MODE
     * stacks items at full width. Any other value lays them out as equal-width columns.
     */
    public static final int LIST_MODE = 0;
    public static final int TABLE_MODE = 1;

    /**
     * The current row source, read and replaced by the inner adapter. It stays null until setData
     * gets a non-null section, and while it is null the adapter reports zero rows.
     */
    private QTDataSource mDataSource;

    /**
     * The adapter forwards onSaveLastPopUpData to onSaveLastDialogData. It calls
     * onResetLastDialogData when the saved dialog fragment can no longer be found by its tag.
     */
    public interface OnSaveLastDialogDataListener {
        void onSaveLastDialogData(SectionItemData sectionItemData);
        void onResetLastDialogData();
    }

    private QSectionTableAdapter mSectionTableAdapter;
    private final RecyclerView mListView;
    private Section mSection;
    /**
     * Object-list ids passed to UPL.getUPLHilightPentagon when choosing each row's marker
     * drawable. The set is filled once from the constructor list, so duplicate ids collapse and
     * the list must not be null.
     */
    private HashSet<Integer> mUplOLIdFilter = new HashSet<>();

    public QTableView(Context context, Section section,
                      OnSaveLastDialogDataListener saveLastDialogDataListener,
                      SectionItemData sectionItemData,
                      boolean disableView,
                      int visualizationMode,
                      List<Integer> uplOlIds,
                      final OnSaveLastScrolledPosition savePageScrolledListener,
                      int scrolledPosition,
                      OnContentClick onContentClickListener) {
        super(context);
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        // The layout is attached to this view, so the returned view is this view and findViewById
        // can reach the list inside it.
        final View view = layoutInflater.inflate(getListLayout(), this, true);
        mListView = view.findViewById(R.id.q_table_list_view);
        mUplOLIdFilter.addAll(uplOlIds);
        // The adapter must exist before setData, because setData connects the data source to it.
        // Its constructor may look up the saved dialog fragment, which needs context to be a
        // FragmentActivity.
        mSectionTableAdapter = new QSectionTableAdapter(context, saveLastDialogDataListener, sectionItemData, disableView, savePageScrolledListener, visualizationMode, onContentClickListener);
        mListView.setAdapter(mSectionTableAdapter);
        this.setData(section);
        // Assigned again so that mSection matches the argument even when it is null and setData
        // skipped it.
        mSection = section;
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setSmoothScrollbarEnabled(false);
        mListView.setLayoutManager(layoutManager);
        // A value of -1 means no saved position. Any other value puts that row at the top with
        // zero offset, e.g. 12 shows row 12 first.
        if (scrolledPosition != -1)
            layoutManager.scrollToPositionWithOffset(scrolledPosition, 0);
    }

    /**
     * A null section is ignored. Otherwise the section becomes current, its data source is
     * connected to the adapter and then swapped in, which triggers a full rebind.
     */
    public void setData(Section section) {
        if (section != null) {
            mSection = section;
            final QTDataSource dataSource = section.getDataSource();
            dataSource.connectAdapter(mSectionTableAdapter);
            mSectionTableAdapter.setData(dataSource);
        }
    }

    /**
     * True once the current data source reports at least one row.
     */
    public boolean hasData() {
        return mSectionTableAdapter.getItemCount() > 0;
    }

    public RecyclerView getList() {
        return mListView;
    }

    /*
    * A keyboard event passing in delivery path.
    * On Back, the last selected input widget loses focus and the keyboard is hidden
    * instead of passing the event on.
    * */
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Back is consumed only while an EditText is remembered. The first press clears that focus
        // and hides the keyboard, and the next press goes on to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && mSectionTableAdapter != null && !mSectionTableAdapter.isLastSavedInputWidgetRemoved()) {
            mSectionTableAdapter.onRemoveLastSelectedInputWidget();
            return true;
        }

        return super.dispatchKeyEventPreIme(event);
    }

    /**
     * Binds one card per data-source row. It also serves as the listener for the item widgets it
     * creates: it remembers the focused input and its row, and forwards pop-up data.
     */
    private class QSectionTableAdapter extends RecyclerView.Adapter<QSectionTableAdapter.ViewHolder>
            implements OnSaveLastSelectedInputWidgetListener, OnRemoveLastSelectedInputWidgetListener, OnSaveLastPopUpDataListener {

        /**
         * Sentinel for mLastSavedPosition meaning no row holds a remembered input.
         */
        public static final int POSITION_NON = -1;
        private Context mContext;

        private int mLastSavedPosition = POSITION_NON;
        private EditText mLastSavedInputWidget;

        private SectionItemData mLastPopUpSectionItemData;
        private OnSaveLastDialogDataListener mOnSaveLastDialogDataListener;

        private DialogFragment mLastDialog;
        private boolean mDisableView;
        private OnSaveLastScrolledPosition mPageScrolledListener;
        private int mVisualizationMode;
        private OnContentClick mOnContentClickListener;
        /**
         * Set per row inside initOrUpdateBOFieldsByRow and read later in the same call.
         */
        private boolean mHasNoFields;


        public QSectionTableAdapter(Context context,
                                    OnSaveLastDialogDataListener saveLastDialogDataListener,
                                    SectionItemData sectionItemData,
                                    boolean disableView,
                                    OnSaveLastScrolledPosition savePageScrolledListener,
                                    int visualizationMode,
                                    OnContentClick onContentClickListener) {
            mContext = context;
            mOnSaveLastDialogDataListener = saveLastDialogDataListener;
            mLastPopUpSectionItemData = sectionItemData;
            mDisableView = disableView;
            mVisualizationMode = visualizationMode;
            mPageScrolledListener = savePageScrolledListener;
            mOnContentClickListener = onContentClickListener;
            if (mLastPopUpSectionItemData != null) {
                // Finds the dialog by the saved tag. The cast requires context to be a
                // FragmentActivity.
                mLastDialog = (DialogFragment) ((FragmentActivity) mContext).getSupportFragmentManager().findFragmentByTag(mLastPopUpSectionItemData.getDialogTag());
                //if pop-up dialog fragment is null so it was been deleted and must not be restored
                if (mLastDialog == null) {
                    mOnSaveLastDialogDataListener.onResetLastDialogData();
                    mLastPopUpSectionItemData = null;
                }
            }
        }

        /**
         * Replaces the source and refreshes every row. Returns the previous source, which may be
         * null.
         */
        public QTDataSource setData(QTDataSource dataCursor) {
            QTDataSource priorDataSource = mDataSource;
            mDataSource = dataCursor;
            notifyDataSetChanged();
            return priorDataSource;
        }

        private QTDataSource.QTRow getItem(int position) {
            // Returns null when no source is set.
            return (mDataSource == null) ? null : mDataSource.getItem(position);
        }

        @Override
        public QSectionTableAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // The parent supplies layout params but the view is not attached here, because
            // RecyclerView attaches it itself.
            final View v = inflater.inflate(getItemLayout(), parent, false);
            return new QSectionTableAdapter.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(QSectionTableAdapter.ViewHolder viewHolder, int position) {
            final QTDataSource.QTRow rowItem = getItem(position);
            // Business-object fields are filled before the caption and item views. The caption
            // comes from column 1 and is empty for a null row.
            initOrUpdateBOFieldsByRow(viewHolder, rowItem);
            final String name = rowItem != null ? rowItem.get(1) : "";
            viewHolder.mItemCaptionTextView.setText(name);
            initOrUpdateSectionRowByPosition(viewHolder, position);
            // When the row holding the remembered input is rebound, the list scrolls to it and
            // focus returns to that EditText.
            if (position == mLastSavedPosition && mLastSavedInputWidget != null) {
                mListView.smoothScrollToPosition(mLastSavedPosition);
                mLastSavedInputWidget.requestFocus();
            }
            // Disabling runs after the item views are built, so newly created views are disabled
            // too.
            if (mDisableView)
                Utils.disableViews((ViewGroup) viewHolder.itemView);
        }

        private void initOrUpdateSectionRowByPosition(QSectionTableAdapter.ViewHolder viewHolder,
                                                      int position) {
            // One SectionItem per question of this row. Only items passing
            // checkItemCompatibleForTable get a view.
            final SectionItem[] allItemsSection = mDataSource.getAllItemsSection(position);

            // A fresh holder with no children builds its views. A recycled holder is updated in
            // place only when its child count equals the compatible-item count; otherwise its
            // children are left as they are.
            if (viewHolder.mSectionItemViewsHolder.getChildCount() == 0) {
                // i is the index in the full item array and is passed on even when items are
                // skipped, so it matches getViewGroupPosition in restoreLastDialogListener.
                for (int i = 0; i < allItemsSection.length; i++) {
                    if (checkItemCompatibleForTable(allItemsSection[i])) {
                        final View view = TableSectionItemFactory.createView(mContext,
                                allItemsSection[i], this, this,
                                this, position, i, mVisualizationMode);
                        final LinearLayout.LayoutParams params;
                        // In list mode each item fills the width and the divider is shown.
                        // Otherwise width 0 with weight 1 splits the row evenly, e.g. four items
                        // each get a quarter.
                        if (mVisualizationMode == LIST_MODE) {
                            params = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            viewHolder.mSectionItemsDivider.setVisibility(View.VISIBLE);
                            viewHolder.mSectionItemViewsHolder.setDividerDrawable(QTableView.this.getResources().getDrawable(R.drawable.linear_layout_horizontal_divider));
                        } else {
                            params = new LinearLayout.LayoutParams(
                                    0,
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    1.f);
                            viewHolder.mSectionItemViewsHolder.setOrientation(LinearLayout.HORIZONTAL);
                            viewHolder.mSectionItemViewsHolder.setDividerDrawable(QTableView.this.getResources().getDrawable(R.drawable.linear_layout_vertical_divider));
                            viewHolder.mSectionItemViewsHolder.setDividerPadding(0);
                            viewHolder.mCardViewItem.setDividerDrawable(QTableView.this.getResources().getDrawable(R.drawable.linear_layout_horizontal_divider));
                            viewHolder.mCardViewItem.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                        }
                        viewHolder.mSectionItemViewsHolder.addView(view, params);
                        //if pop up must be restored
                        restoreLastDialogListener(position, i, view);
                    }
                }
            } else if (countItemsCompatibleForTable(allItemsSection) == viewHolder.mSectionItemViewsHolder.getChildCount()) {
                // childIndex advances only for compatible items, so child k pairs with the k-th
                // compatible item while i stays the full index. For example, items [edit, other,
                // checkbox] pair child 0 with i 0 and child 1 with i 2.
                int childIndex = 0;
                for (int i = 0; i < allItemsSection.length; i++) {
                    if (!checkItemCompatibleForTable(allItemsSection[i]))
                        continue;
                    final View view = viewHolder.mSectionItemViewsHolder.getChildAt(childIndex++);
                    TableSectionItemFactory.updateView(view, allItemsSection[i], this, this,
                            this, position, i, mVisualizationMode);
                    //if pop up must be restored
                    restoreLastDialogListener(position, i, view);
                }
            }
        }

        /**
         * Runs only for a section with a business-object type above 0. Column 0 holds the id,
         * whose first two characters are dropped. Column 2 equal to 1 shows the content icon, and
         * column 3 holds the field string. Type 1 picks the product UPL type; any other positive
         * type picks the point-of-sale type.
         */
        private void initOrUpdateBOFieldsByRow(QSectionTableAdapter.ViewHolder viewHolder, QTDataSource.QTRow rowItem) {
            final int bOType = mSection.getBOType();
            String rawFieldsValues = "";

            if (bOType > 0) {
                if (Integer.parseInt(rowItem.get(2)) == 1) {
                    viewHolder.mProductContentIcon.setVisibility(View.VISIBLE);
                    // The click passes the row id without its first two characters, plus the
                    // business-object type.
                    viewHolder.mProductContentIcon.setOnClickListener(view -> mOnContentClickListener.contentClicked(rowItem.get(0).substring(2), bOType));
                } else {
                    viewHolder.mProductContentIcon.setVisibility(View.GONE);
                }
            }
            if (bOType > 0) {
                if (rowItem != null) {
                    final Drawable uplDrawable = UPL.getUPLHilightPentagon(bOType == 1 ? EUplObjectType.eUplObjectTypeProducts : EUplObjectType.eUplObjectTypePos,
                            rowItem.get(0).substring(2), mUplOLIdFilter);
                    rawFieldsValues = rowItem.get(3);
                    // The flag is set per row. When this row's column 3 starts with NO_FIELDS,
                    // field rendering is skipped for this row.
                    mHasNoFields = rawFieldsValues.startsWith(NO_FIELDS);
                    // With no drawable the marker is set to transparent, so a recycled holder does
                    // not keep the previous row's icon.
                    if(uplDrawable != null)
                        viewHolder.mUPlIcon.setBackground(uplDrawable);
                    else
                        viewHolder.mUPlIcon.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                }
                if (!mHasNoFields) {
                    // field names and values alternate, separated by "\u2600\u2601"
                    final String[] fieldsValues = rawFieldsValues.split("\u2600\u2601");
                    // Fields are counted in pairs by integer division. For example, a split into 5
                    // parts gives 2 fields, and the last part is ignored.
                    final int count = fieldsValues.length / 2;
                    // Field views are rebuilt only when the count differs. Otherwise the existing
                    // text views are rewritten in place with "name: value".
                    if (viewHolder.mSectionBOFieldsHolder.getChildCount() != count) {
                        viewHolder.mSectionBOFieldsHolder.removeAllViews();
                        for (int i = 0; i < count; i++) {
                            // Inflated with a null parent, so the root layout params from XML are
                            // dropped and addView applies default params.
                            final View fieldView = LayoutInflater.from(mContext).inflate(R.layout.svm_questionnaire_tableview_additional_field, null);
                            String fieldNameValueJoined = fieldsValues[i * 2] + ": " + fieldsValues[(i * 2) + 1];
                            ((TextView) fieldView.findViewById(R.id.field_name)).setText(fieldNameValueJoined);
                            viewHolder.mSectionBOFieldsHolder.addView(fieldView);
                        }
                    } else {
                        for (int i = 0; i < count; i++) {
                            // This cast requires the root of the field layout to be a
                            // LinearLayout.
                            ViewGroup fieldViewGroup = (LinearLayout)viewHolder.mSectionBOFieldsHolder.getChildAt(i);
                            String fieldNameValueJoined = fieldsValues[i * 2] + ": " + fieldsValues[(i * 2) + 1];
                            ((TextView) fieldViewGroup.findViewById(R.id.field_name)).setText(fieldNameValueJoined);
                        }
                    }
                    viewHolder.mSectionBOFieldsHolder.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.mSectionBOFieldsHolder.setVisibility(View.GONE);
                }
            }
        }

        /**
         * The result decides whether a recycled holder's children can be updated in place.
         */
        private int countItemsCompatibleForTable(SectionItem[] items) {
            int count = 0;
            for (SectionItem item : items) {
                if (checkItemCompatibleForTable(item))
                    count++;
            }
            return count;
        }

        /**
         * Only these seven control types get a view. All other items are skipped both on create
         * and on update.
         */
        private boolean checkItemCompatibleForTable(SectionItem item) {
            return item.getControlType() == SectionItemFactory.CTRL_TYPE_EDIT ||
                    item.getControlType() == SectionItemFactory.CTRL_TYPE_CHECKBOX ||
                    item.getControlType() == SectionItemFactory.CTRL_TYPE_DATETIME ||
                    item.getControlType() == SectionItemFactory.CTRL_TYPE_SPINNER ||
                    item.getControlType() == SectionItemFactory.CTRL_TYPE_TARGET ||
                    item.getControlType() == SectionItemFactory.CTRL_TYPE_MULTIPLE_CHOICE ||
                    item.getControlType() == SectionItemFactory.CTRL_TYPE_CONTENT_ONLY;
        }

        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            if (mPageScrolledListener != null) {
                // Called each time a row detaches, so the listener ends up with the first visible
                // row from the latest scroll.
                mPageScrolledListener.onSavePosition(((LinearLayoutManager)mListView.getLayoutManager()).findFirstVisibleItemPosition());
            }
        }

        @Override
        public long getItemId(int position) {
            // Item ids are the plain positions.
            return position;
        }

        @Override
        public int getItemCount() {
            return mDataSource != null ? mDataSource.getCount() : 0;
        }

        /**
         * Acts only on the single item whose row position and index within the row match the saved
         * pop-up data. The instanceof chain falls back to DateTimeInputWidget, so that item must
         * be one of these widget types. The tag chooses between the date and time picker; any
         * other tag does nothing.
         */
        private void restoreLastDialogListener(int viewGroupPosition, int positionInViewGroup, View view) {
            if (mLastPopUpSectionItemData != null && mLastPopUpSectionItemData.getListItemPosition() == viewGroupPosition
                    && mLastPopUpSectionItemData.getViewGroupPosition() == positionInViewGroup) {
                DateTimeInputWidget dateTimeInputWidget;
                //need to downcast to exact type of view to get a listener
                if (view instanceof DateInputWidget)
                    dateTimeInputWidget = (DateInputWidget) view;
                else if (view instanceof TimeInputWidget)
                    dateTimeInputWidget = (TimeInputWidget) view;
                else
                    dateTimeInputWidget = (DateTimeInputWidget) view;
                if (mLastPopUpSectionItemData.getDialogTag().equals("DIALOG_TAG_DATE_PICKER"))
                    ((DatePickerDialog) mLastDialog).setOnDateSetListener(dateTimeInputWidget.getDateSetListener());
                else if (mLastPopUpSectionItemData.getDialogTag().equals("DIALOG_TAG_TIME_PICKER"))
                    ((TimePickerDialog) mLastDialog).setOnTimeSetListener(dateTimeInputWidget.getTimeSetListener());
            }
        }

        @Override
        public void onSaveLastSelectedInputWidget(EditText view) {
            // Called by the item widgets that received this adapter as their listener.
            mLastSavedInputWidget = view;
        }

        @Override
        public void onSaveListItemPosition(int position) {
            mLastSavedPosition = position;
        }

        @Override
        public void onRemoveLastSelectedInputWidget() {
            // hide the soft keyboard and drop the focus from the last selected input widget
            if (mLastSavedInputWidget != null) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Uses the widget's own window token. Resetting the position afterwards stops
                // onBindViewHolder from refocusing the widget.
                imm.hideSoftInputFromWindow(mLastSavedInputWidget.getWindowToken(), 0);
                mLastSavedInputWidget.clearFocus();
                mLastSavedInputWidget = null;
                mLastSavedPosition = POSITION_NON;
            }
        }

        /**
         * While this returns false, dispatchKeyEventPreIme consumes Back.
         */
        public boolean isLastSavedInputWidgetRemoved() {
            return mLastSavedInputWidget == null;
        }

        @Override
        public void onSaveLastPopUpData(SectionItemData sectionItemData) {
            // Only forwards the data; the adapter keeps no copy here.
            mOnSaveLastDialogDataListener.onSaveLastDialogData(sectionItemData);
        }

        /**
         * Caches the views of the item layout, looked up once by id per holder.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout mColumnsLayout;
            public LinearLayout mSectionItemViewsHolder;
            public LinearLayout mSectionBOFieldsHolder;
            public TextView mItemCaptionTextView;
            public ImageView mProductContentIcon;
            public ImageView mUPlIcon;
            public LinearLayout mCardViewItem;
            public View mSectionItemsDivider;

            public ViewHolder(View itemView) {
                super(itemView);
                mItemCaptionTextView = itemView.findViewById(R.id.name);
                mColumnsLayout = itemView.findViewById(R.id.q_table_list_view_item);
                mSectionBOFieldsHolder = itemView.findViewById(R.id.questionnaire_bo_fields_holder);
                mSectionItemViewsHolder = itemView.findViewById(R.id.questionnaire_section_item_views_holder);
                mSectionItemsDivider = itemView.findViewById(R.id.questionnaire_section_item_divider);
                mCardViewItem = itemView.findViewById(R.id.questionnaire_card_view_item);
                mProductContentIcon = itemView.findViewById(R.id.questionnaire_product_content);
                mUPlIcon = itemView.findViewById(R.id.questionnaire_upl_icon);
            }
        }
    }

    private int getListLayout() {
        return R.layout.svm_questionnaire_tableview_listview;
    }

    private int getItemLayout() {
        return R.layout.svm_questionnaire_tableview_listview_item;
    }

    /**
     * Receives the first visible row index each time a row detaches.
     */
    public interface OnSaveLastScrolledPosition {
        void onSavePosition(int position);
    }

    /**
     * Receives the row id without its first two characters and the section's business-object type.
     */
    public interface OnContentClick {
        void contentClicked(String prodIdFrom, int prodType);
    }
}
