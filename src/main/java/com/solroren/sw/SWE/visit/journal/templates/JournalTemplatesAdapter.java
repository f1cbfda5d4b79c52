/*
 * Adapts journal template rows for a list: each row shows the template name, creation date and VAT
 * sum with currency, plus an expandable detail area and a popup menu button. Which rows are
 * expanded is kept as row positions in a list that the caller hands in and that is changed in
 * place, so the owner sees every toggle. One shared click listener serves both buttons of every
 * row and finds the row through the holder stored as the button's tag. Menu choices go to the
 * registered listener together with the row's model.
 */
package com.solroren.sw.SWE.visit.journal.templates;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.solroren.dbProviders.mainDb.SWE.journal.JournalTemplateModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class JournalTemplatesAdapter extends EntityListAdapter<JournalTemplateModel> {

    /**
     * Menu item ids come back through MenuItem.getItemId() in IOrderMenuClickListener.
     * Create-by-template is offered only when the adapter was built for outlet details.
     */
    public static final int TEMPLATE_MENU_CREATE_BY_TEMPLATE = 0;
    public static final int TEMPLATE_MENU_EDIT_NAME = 1;
    public static final int TEMPLATE_MENU_DELETE = 2;

    /**
     * Positions of rows whose detail area is open. The constructor replaces this with the caller's
     * list, and getOpenedDetail returns that same instance.
     */
    private ArrayList<Integer> mOpenedDetail = new ArrayList<>();
    private IOrderMenuClickListener mOnMenuItemClickListener;
    private boolean mIsFromOutletDetails;

    /**
     * Keeps the passed openedDetail by reference, not as a copy, so toggles made here show up in
     * the caller's list.
     */
    protected JournalTemplatesAdapter(Context context, List<JournalTemplateModel> collection,
                                      ArrayList<Integer> openedDetail, boolean isFromOutletDetails) {
        super(context, collection);
        mIsFromOutletDetails = isFromOutletDetails;
        mOpenedDetail = openedDetail;
    }

    @Override
    protected View newView(ViewGroup parent, int viewType) {
        // Child views are looked up once per inflated row and kept in the holder, so bindView does
        // no findViewById calls.
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_frg_journal_tamplates, null);
        ViewHolder holder = new ViewHolder();
        holder.mTemplate = view.findViewById(R.id.row_frg_journal_template_name);
        holder.mCrateDate = view.findViewById(R.id.row_frg_journal_template_create_date);
        holder.mVatSum = view.findViewById(R.id.row_frg_journal_template_vat_sum);
        holder.mExecutionDate = view.findViewById(R.id.row_frg_journal_template_execution_date);
        holder.mType = view.findViewById(R.id.row_frg_journal_template_type);
        holder.mPayForm = view.findViewById(R.id.row_frg_journal_template_pay_form);
        holder.mOrderedPerson = view.findViewById(R.id.row_frg_journal_template_ordered_person);
        holder.mOperation = view.findViewById(R.id.row_frg_journal_template_operation);

        holder.mDetailArea = view.findViewById(R.id.row_frg_journal_template_detail);
        holder.mDetailButton = view.findViewById(R.id.row_frg_journal_template_detail_button);
        // Both buttons share mOnClickListener, which tells them apart by view id.
        holder.mDetailButton.setOnClickListener(mOnClickListener);
        holder.mMenuButton = view.findViewById(R.id.row_frg_journal_template_menu);
        holder.mMenuButton.setOnClickListener(mOnClickListener);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View view, int position) {

        // The fixed two-decimal pattern with English symbols renders 12.5 as "12.50" with a dot,
        // whatever the device locale. The currency name follows after a space, e.g. "12.50 EUR".
        DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH));

        ViewHolder holder = (ViewHolder) view.getTag();
        // A recycled view gets its current position on every bind. The click listener reads this
        // position to find the model and the expanded-state entry.
        holder.mPosition = position;

        // Tagging the buttons with the holder is how the shared click listener reaches the row's
        // views and position.
        holder.mMenuButton.setTag(holder);
        holder.mDetailButton.setTag(holder);

        JournalTemplateModel model = getItem(position);
        holder.mTemplate.setText(model.mTemplateName);
        holder.mCrateDate.setText(model.mCreatedDate);
        StringBuilder vatSumStr = new StringBuilder(df.format(model.mVatSum) + " " + model.mCurrencyName);
        holder.mVatSum.setText(vatSumStr);
        // Expanded state comes from the shared position list, so a recycled view never keeps
        // another row's open state.
        holder.mDetailArea.setVisibility(mOpenedDetail.contains(position) ? View.VISIBLE : View.GONE);
        holder.mDetailButton.setImageResource(mOpenedDetail.contains(position)
                ? R.drawable._chevron_up : R.drawable._chevron_down);

        holder.mExecutionDate.setText(model.mExecutionDate);
        holder.mType.setText(model.mOrderTypeName);
        holder.mPayForm.setText(model.mPayFormName);
        holder.mOrderedPerson.setText(model.mResponsiblePerson);
        holder.mOperation.setText(model.mOperationName);


    }

    /**
     * Ids are plain positions, so an id does not follow its item when the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public ArrayList<Integer> getOpenedDetail() {
        return mOpenedDetail;
    }

    public void setOnMenuItemClickListener(IOrderMenuClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    /**
     * Receives the chosen popup item and the row's model. Its return value becomes the PopupMenu
     * click result, and with no listener set the click returns false.
     */
    public interface IOrderMenuClickListener {
        boolean onItemClick(MenuItem item, JournalTemplateModel model);
    }

    private class ViewHolder {
        private TextView mTemplate;
        private TextView mCrateDate;
        private TextView mVatSum;
        private View mDetailArea;
        private ImageView mDetailButton;
        private View mMenuButton;
        private TextView mExecutionDate;
        private TextView mType;
        private TextView mPayForm;
        private TextView mOrderedPerson;
        private TextView mOperation;
        private int mPosition;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewHolder holder = (ViewHolder) v.getTag();

            switch (v.getId()) {
                case R.id.row_frg_journal_template_detail_button:
                    // Toggles by the detail area's current visibility: opening adds the row
                    // position to the shared list and closing removes it.
                    if (holder.mDetailArea.getVisibility() != View.VISIBLE) {
                        holder.mDetailArea.setVisibility(View.VISIBLE);
                        holder.mDetailButton.setImageResource(R.drawable._chevron_up);
                        mOpenedDetail.add(holder.mPosition);
                    } else {
                        holder.mDetailArea.setVisibility(View.GONE);
                        // indexOf comes first because remove(int) on an Integer list removes by
                        // index, not by value. With positions [5, 2], closing row 2 finds index 1
                        // and removes the 2.
                        int position = mOpenedDetail.indexOf(holder.mPosition);
                        if (position >= 0) {
                            mOpenedDetail.remove(position);
                        }
                        holder.mDetailButton.setImageResource(R.drawable._chevron_down);
                    }
                    break;
                case R.id.row_frg_journal_template_menu:
                    // The model is taken from the collection by the holder's bound position at
                    // click time, so it matches the row as currently shown.
                    JournalTemplateModel journalTemplateModel = mCollection.get(holder.mPosition);
                    PopupMenu menu = new PopupMenu(mContext, v);
                    menu.setOnMenuItemClickListener(item -> mOnMenuItemClickListener != null &&
                            mOnMenuItemClickListener.onItemClick(item, journalTemplateModel));
                    Menu menuView = menu.getMenu();
                    // The popup is rebuilt on every click, so the outlet-details flag decides
                    // whether the first item appears.
                    if (mIsFromOutletDetails) {
                        menuView.add(0, TEMPLATE_MENU_CREATE_BY_TEMPLATE, 0,
                                R.string.label_journal_make_create_document_by_template);
                    }
                    menuView.add(0, TEMPLATE_MENU_EDIT_NAME, 0, R.string.label_order_details_context_edit_name);
                    menuView.add(0, TEMPLATE_MENU_DELETE, 0, R.string.label_order_details_context_delete);
                    menu.show();
                    break;
            }
        }
    };

}
