/*
 * Builds and binds the widgets shown in the cells of a questionnaire table section. Each
 * SectionItem's control type picks a QTableCtrlModelAbs subclass, and that model supplies the
 * layout to inflate. The model is then attached to the widget and refreshed, after which initView
 * wires whichever listener callbacks that widget class accepts. Each model's doSetValue pushes the
 * item's stored value into the widget, and its onChangeReaction override copies widget changes
 * back into the item, usually recomputing the error text. Content-only cells instead read and show
 * the stored content state and launch ContentActivity for a result.
 */
package com.solroren.sw.module.questionnaire.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.module.content.ContentActivity;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.db.DbContent;
import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.components.rule_expr_holders.MultiValueRuleHolder;
import com.solroren.sw.module.questionnaire.db.DbQItemValue;
import com.solroren.sw.module.questionnaire.enums.MDBContentState;
import com.solroren.sw.module.questionnaire.enums.ResponseFormat;
import com.solroren.sw.module.questionnaire.widgets.OnRemoveLastSelectedInputWidgetListener;
import com.solroren.sw.module.questionnaire.widgets.OnSaveLastPopUpDataListener;
import com.solroren.sw.module.questionnaire.widgets.OnSaveLastSelectedInputWidgetListener;
import com.solroren.sw.module.questionnaire.widgets.table_widgets.TableDateInputWidget;
import com.solroren.sw.module.questionnaire.widgets.table_widgets.TableDateTimeInputWidget;
import com.solroren.sw.module.questionnaire.widgets.table_widgets.TableMultipleChoiceInputWidget;
import com.solroren.sw.module.questionnaire.widgets.table_widgets.TableQuestionnaireWidget;
import com.solroren.sw.module.questionnaire.widgets.table_widgets.TableSpinnerInputWidget;
import com.solroren.sw.module.questionnaire.widgets.table_widgets.TableStringInputWidget;
import com.solroren.sw.module.questionnaire.widgets.table_widgets.TableThreeStateCheckbox;
import com.solroren.sw.module.questionnaire.widgets.table_widgets.TableTimeInputWidget;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.ArrayList;
import java.util.GregorianCalendar;

public class TableSectionItemFactory {

    /**
     * Control type codes as returned by SectionItem.getControlType(); there is no constant for 5,
     * so createModel throws for an item carrying that code.
     */
    public static final int CTRL_TYPE_EDIT = 0; // Edit box
    public static final int CTRL_TYPE_SPINNER = 1; // DropDown box (Spinner)
    public static final int CTRL_TYPE_DATETIME = 2; // Date/time picker
    public static final int CTRL_TYPE_CHECKBOX = 3; // Three-state checkbox
    public static final int CTRL_TYPE_TARGET = 4; // Input of 2 values
    public static final int CTRL_TYPE_MULTIPLE_CHOICE = 6; // Multiple choice input
    public static final int CTRL_TYPE_CONTENT_ONLY = 7;


    /**
     * Request code passed to startActivityForResult in QTableCtrlModelContentOnly.onLaunchContent;
     * the hosting activity must match on it to see the content screen's result.
     */
    public static final int REQUEST_CODE_CONTENT_TABLE = 125;


    /**
     * The model is created before inflation because its layout id depends on the item's control
     * type and value type. Inflating with a null root leaves the view unattached, so the caller
     * must add it to its row.
     */
    public static View createView(Context context, SectionItem item, OnSaveLastSelectedInputWidgetListener saveLastSelectedInputWidgetListener,
                                                OnRemoveLastSelectedInputWidgetListener removeLastSelectedInputWidgetListener,
                                                OnSaveLastPopUpDataListener saveLastPopUpDataListener,
                                                int listItemPosition, int positionInViewGroup, int headerSize) {
        // Throws IllegalArgumentException for an unknown control type before anything is inflated.
        QTableCtrlModelAbs tableCtrlModel = TableSectionItemFactory.createModel(item);

        View tableWidget = LayoutInflater.from(context)
                .inflate(tableCtrlModel.getLayoutId(), null);

        TableSectionItemFactory.initView(tableWidget, item, saveLastSelectedInputWidgetListener, removeLastSelectedInputWidgetListener,
                saveLastPopUpDataListener, listItemPosition, positionInViewGroup, tableCtrlModel, headerSize);

        return tableWidget;
    }


    /**
     * Rebinds an existing view to a possibly different item by building a fresh model each call.
     * The view is cast to the widget class of the item's layout, so it must have been inflated for
     * the same control type and value type, or the casts throw ClassCastException.
     */
    public static void updateView(View view, SectionItem item, OnSaveLastSelectedInputWidgetListener saveLastSelectedInputWidgetListener,
                                                OnRemoveLastSelectedInputWidgetListener removeLastSelectedInputWidgetListener,
                                                OnSaveLastPopUpDataListener saveLastPopUpDataListener,
                                                int listItemPosition, int positionInViewGroup, int headerSize) {
        QTableCtrlModelAbs tableCtrlModel = TableSectionItemFactory.createModel(item);

        TableSectionItemFactory.initView(view, item, saveLastSelectedInputWidgetListener, removeLastSelectedInputWidgetListener,
                saveLastPopUpDataListener, listItemPosition, positionInViewGroup, tableCtrlModel, headerSize);
    }


    /**
     * Maps control type to model class, for example 3 gives QTableCtrlModelThreeStateCheckbox and
     * 7 gives QTableCtrlModelContentOnly; any other code, such as 5, throws.
     */
    private static QTableCtrlModelAbs createModel(SectionItem item) {
        QTableCtrlModelAbs tableCtrlModel;
        switch (item.getControlType()){
            case CTRL_TYPE_EDIT:
                tableCtrlModel = new QTableCtrlModelTextEdit(item);
                break;
            case CTRL_TYPE_SPINNER:
                tableCtrlModel = new QTableCtrlModelSpinner(item);
                break;
            case CTRL_TYPE_DATETIME:
                tableCtrlModel = new QTableCtrlModelDateTimePicker(item);
                break;
            case CTRL_TYPE_CHECKBOX:
                tableCtrlModel = new QTableCtrlModelThreeStateCheckbox(item);
                break;
            case CTRL_TYPE_TARGET:
                tableCtrlModel = new QTableCtrlModelTargetTextEdit(item);
                break;
            case CTRL_TYPE_MULTIPLE_CHOICE:
                tableCtrlModel = new QTableCtrlModelMultipleChoice(item);
                break;
            case CTRL_TYPE_CONTENT_ONLY:
                tableCtrlModel = new QTableCtrlModelContentOnly(item);
                break;
            default:
                throw new IllegalArgumentException("QCtrlModel could not create");
        }
        return tableCtrlModel;
    }

    /**
     * The model is attached and update() is called first, and only then are the listeners set on
     * the widget.
     */
    private static void initView(View tableWidgetLayoutView, SectionItem item, OnSaveLastSelectedInputWidgetListener saveLastSelectedInputWidgetListener,
                                                             OnRemoveLastSelectedInputWidgetListener removeLastSelectedInputWidgetListener,
                                                             OnSaveLastPopUpDataListener saveLastPopUpDataListener,
                                                             int listItemPosition, int positionInViewGroup, QTableCtrlModelAbs tableCtrlModel, int headerSize) {
        if (tableCtrlModel != null) {
            tableCtrlModel.setQuestionnaireWidget((TableQuestionnaireWidget) tableWidgetLayoutView, headerSize);
            tableCtrlModel.update();
        }
        // Content-only response formats get no listeners at all, whatever their control type;
        // CTRL_TYPE_CONTENT_ONLY also has no case below, so it is never wired either.
        if (!item.getResponseFormat().equals(ResponseFormat.ContentOnly)) {
            switch (item.getControlType()) {

                // Edit cells save the last selected widget and need their list position, while
                // spinner, checkbox and multiple-choice cells only get the remove listener.
                case CTRL_TYPE_EDIT:
                    TableStringInputWidget tableStringInputWidgetLayout = (TableStringInputWidget) tableWidgetLayoutView;
                    tableStringInputWidgetLayout.setOnSaveLastSelectedInputWidgetListener(saveLastSelectedInputWidgetListener);
                    tableStringInputWidgetLayout.setListItemPosition(listItemPosition);
                    break;
                case CTRL_TYPE_SPINNER:
                    TableSpinnerInputWidget spinnerInputWidgetLayout = (TableSpinnerInputWidget) tableWidgetLayoutView;
                    spinnerInputWidgetLayout.setOnRemoveLastSelectedInputWidgetListener(removeLastSelectedInputWidgetListener);
                    break;
                case CTRL_TYPE_DATETIME:
                    TableDateTimeInputWidget dateTimeInputLayout;
                    // The three date and time layouts yield different widget classes that are all
                    // assignable to TableDateTimeInputWidget, and each one receives the same four
                    // hookups.
                    if (tableWidgetLayoutView instanceof TableDateInputWidget)
                        dateTimeInputLayout = (TableDateInputWidget) tableWidgetLayoutView;
                    else if (tableWidgetLayoutView instanceof TableTimeInputWidget)
                        dateTimeInputLayout = (TableTimeInputWidget) tableWidgetLayoutView;
                    else
                        dateTimeInputLayout = (TableDateTimeInputWidget) tableWidgetLayoutView;
                    dateTimeInputLayout.setOnRemoveLastSelectedInputWidgetListener(removeLastSelectedInputWidgetListener);
                    dateTimeInputLayout.setOnSaveLastDialogDataListener(saveLastPopUpDataListener);
                    dateTimeInputLayout.setListItemPosition(listItemPosition);
                    dateTimeInputLayout.setPositionInViewGroup(positionInViewGroup);
                    break;
                case CTRL_TYPE_CHECKBOX:
                    TableThreeStateCheckbox threeStateCheckboxLayout = (TableThreeStateCheckbox) tableWidgetLayoutView;
                    threeStateCheckboxLayout.setOnRemoveLastSelectedInputWidgetListener(removeLastSelectedInputWidgetListener);
                    break;
                // Target cells reuse the edit wiring, so the dual-input layouts must inflate a
                // TableStringInputWidget or a subclass of it.
                case CTRL_TYPE_TARGET:
                    TableStringInputWidget dualInputWidget = (TableStringInputWidget) tableWidgetLayoutView;
                    dualInputWidget.setOnSaveLastSelectedInputWidgetListener(saveLastSelectedInputWidgetListener);
                    dualInputWidget.setListItemPosition(listItemPosition);
                    break;
                case CTRL_TYPE_MULTIPLE_CHOICE:
                    TableMultipleChoiceInputWidget multipleChoiceInputWidgetLayout = (TableMultipleChoiceInputWidget) tableWidgetLayoutView;
                    multipleChoiceInputWidgetLayout.setOnRemoveLastSelectedInputWidgetListener(removeLastSelectedInputWidgetListener);
                    break;
            }
        }
    }


    /**
     * Text-edit model that keeps the item value and the widget text in step as plain strings.
     */
    public static class QTableCtrlModelTextEdit extends QTableCtrlModelAbs{

        public QTableCtrlModelTextEdit(SectionItem sectionItem) {
            super(sectionItem);
        }

        @Override
        public void setQuestionnaireWidget(TableQuestionnaireWidget tableWidgetLayoutView, int headerSize) {
            // doSetValue writes to mWidgetView, so it must run after the superclass call; every
            // model follows this order.
            super.setQuestionnaireWidget(tableWidgetLayoutView, headerSize);
            doSetValue(mSectionItem.getValue(),null);
        }

        @Override
        protected void onChangeReaction() {
            // Refreshes the item's appearance instead of setting error text on the widget as most
            // other models do.
            mSectionItem.setValueFromObservable(mWidgetView.getValue());
            mSectionItem.updateAppearance();
        }

        @Override
        protected void doSetValue(Value<?> val, String valExCode) {
            mWidgetView.setValue(val.getStrValue());
        }

        @Override
        public int getLayoutId() {
            // Value type picks the input layout: 2 gives double, 1 gives integer, and 0 or any
            // other value gives string; for example, 5 falls back to string input.
            switch (mSectionItem.getValueType()) {
                case 2:
                    return R.layout.svm_grid_questionnaire_double_input;
                case 1:
                    return R.layout.svm_grid_questionnaire_integer_input;
                case 0:
                default:
                    return R.layout.svm_grid_questionnaire_string_input;
            }
        }

        @Override
        protected void clearValue() {
            mSectionItem.setNullValue();
            // The item is nulled and the widget shows an empty string.
            mWidgetView.setValue("");
        }
    }

    /**
     * Spinner model whose list always starts with an empty entry at position 0, which stands for
     * no selection. mExternalCode holds the external code of the last entry matched by
     * setSelection.
     */
    public static class QTableCtrlModelSpinner extends QTableCtrlModelAbs{

        private ArrayList<TableSpinnerInputWidget.SpinnerListModel> mValueList;
        private String mExternalCode = "";

        public QTableCtrlModelSpinner(SectionItem sectionItem) {
            super(sectionItem);
        }

        @Override
        public void setQuestionnaireWidget(TableQuestionnaireWidget tableWidgetLayoutView, int headerSize) {
            super.setQuestionnaireWidget(tableWidgetLayoutView, headerSize);
            // Unlike the other models, it binds the item's default value together with its stored
            // external code, and the code takes precedence when choosing the row.
            doSetValue(mSectionItem.getDefaultValue(),mSectionItem.getValueExternalCode());
        }

        @Override
        protected void onChangeReaction() {
            // An empty selection clears both the external code and the value of the item.
            if (mWidgetView.getValue().equals("")) {
                mSectionItem.setValueExternalCode("");
                mSectionItem.setValueFromObservable(null);
            } else {
                // Passing a null code makes setSelection match by rule value, which refreshes
                // mExternalCode before it is copied into the item.
                setSelection((String) mWidgetView.getValue(), null);
                mSectionItem.setValueExternalCode(getExternalCode());
                mSectionItem.setValueFromObservable(mWidgetView.getValue());
            }
            // The error text is recomputed after the item is updated, so it reflects the new
            // value.
            mWidgetView.setErrorText(mSectionItem.calculateErrorText());
        }

        @Override
        protected void doSetValue(Value<?> val, String valExCode) {
            // Copies the item's spinner content into a new list, so the removals and the insert in
            // addEmptyElement do not touch the list the item returned.
            mValueList = new ArrayList<>(mSectionItem.getTableSpinnerContent());
            addEmptyElement();
            ((TableSpinnerInputWidget) mWidgetView).setItemSource(mValueList);
            setSelection(val.getStrValue(), valExCode);
        }

        /**
         * The external code is tried first and the rule value only if the code found nothing. For
         * example, with entries empty, A (code X) and B (code Y), code Y selects 2, a null code
         * with value A selects 1, and no match leaves 0. Index 0 only ever holds the empty entry,
         * so 0 reliably means not found.
         */
        private void setSelection(String val, String valExCode) {
            int selectPosition = 0;

            if (!TextUtils.isEmpty(valExCode))
                for (int i = 0; i < mValueList.size(); i++)
                    if (valExCode.equals(mValueList.get(i).externalCode)) {
                        // mExternalCode changes only on a match and otherwise keeps its previous
                        // value.
                        mExternalCode = mValueList.get(i).externalCode;
                        selectPosition = i;
                        break;
                    }

            //defaults: setting by string value
            if (selectPosition == 0 && !TextUtils.isEmpty(val))
                for (int i = 0; i < mValueList.size(); i++)
                    if (val.equals(mValueList.get(i).ruleValue)) {
                        mExternalCode = mValueList.get(i).externalCode;
                        selectPosition = i;
                        break;
                    }

            ((TableSpinnerInputWidget) this.mWidgetView).setSelectedPosition(selectPosition);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.svm_grid_questionnaire_spinner_input;
        }

        @Override
        protected void clearValue() {
            // Position -1 selects no row at all, not even the empty entry at 0.
            mSectionItem.setNullValue();
            ((TableSpinnerInputWidget) mWidgetView).setSelectedPosition(-1);
        }

        /**
         * Add empty element to list of choices on first position. If list already has any elements with empty rule values, they will be removed before adding new
         * @return true if on list there are no any elements with empty rules
         */
        private boolean addEmptyElement() {
            // For example, rule values "", A, "", B collect indexes 0 and 2, which are removed
            // highest first to give A, B. The empty entry is then inserted to give "", A, B, and
            // the method returns false.
            boolean result = true;
            ArrayList<Integer> deleteIndexArray = new ArrayList<>(2);
            int itemCount = mValueList.size();
            for (int i = 0; i < itemCount; i++)
                if (mValueList.get(i).ruleValue.equals("")) {
                    deleteIndexArray.add(i);
                    result = false;
                }
            //removing elements with invalid rules, from the end so the remaining indexes stay valid
            for (int i = deleteIndexArray.size() - 1; i >= 0; i--)
                mValueList.remove((int) deleteIndexArray.get(i));
            deleteIndexArray.clear();
            // The placeholder has an empty rule value and empty codes, which matches what
            // onChangeReaction treats as a cleared selection.
            TableSpinnerInputWidget.SpinnerListModel emptyModel = new TableSpinnerInputWidget.SpinnerListModel("", new MultiValueRuleHolder.Codes("", "", 0));
            mValueList.add(0, emptyModel);
            return result;
        }

        private String getExternalCode() {
            return mExternalCode;
        }
    }

    /**
     * Date and time model that hands the raw value object to the widget rather than its string
     * form.
     */
    public static class QTableCtrlModelDateTimePicker extends QTableCtrlModelAbs{

        public QTableCtrlModelDateTimePicker(SectionItem sectionItem) {
            super(sectionItem);
        }

        @Override
        public void setQuestionnaireWidget(TableQuestionnaireWidget dateTimeInputLayout, int headerSize) {
            super.setQuestionnaireWidget(dateTimeInputLayout, headerSize);
            doSetValue(mSectionItem.getValue(),null);
        }

        @Override
        protected void onChangeReaction() {
            mSectionItem.setValueFromObservable(mWidgetView.getValue());
            mWidgetView.setErrorText(mSectionItem.calculateErrorText());
        }

        @Override
        protected void doSetValue(Value<?> val, String valExCode) {
            mWidgetView.setValue(val.getValue());
        }

        @Override
        protected int getLayoutId() {
            // Value type 4 gives the date layout, 5 the time layout, and 6 or anything else the
            // combined date-time layout.
            switch (mSectionItem.getValueType()) {
                case 4:
                    return R.layout.svm_grid_questionnaire_date_input;
                case 5:
                    return R.layout.svm_grid_questionnaire_time_input;
                case 6:
                default:
                    return R.layout.svm_grid_questionnaire_date_time_input;
            }
        }

        @Override
        protected void clearValue() {
            mSectionItem.setNullValue();
            // The item is nulled, but the widget is given a new GregorianCalendar, which holds the
            // current date and time.
            mWidgetView.setValue(new GregorianCalendar());
        }
    }

    /**
     * Multiple-choice model holding the item's choice list, whose isChecked flags record the
     * selection.
     */
    public static class QTableCtrlModelMultipleChoice extends QTableCtrlModelAbs{

        private ArrayList<TableMultipleChoiceInputWidget.TableMultipleChoiceModel> mValueMultipleList;

        public QTableCtrlModelMultipleChoice(SectionItem sectionItem) {
            super(sectionItem);
        }

        @Override
        public void setQuestionnaireWidget(TableQuestionnaireWidget tableWidgetLayoutView, int headerSize) {
            super.setQuestionnaireWidget(tableWidgetLayoutView, headerSize);
            // Only this model sets the caption itself, using headerSize.
            tableWidgetLayoutView.setCaption(mSectionItem.getCaption(), headerSize);
            // The list must be assigned before doSetValue, because getMultipleChoiceList iterates
            // over it.
            mValueMultipleList = mSectionItem.getTableMultipleChoiceContent();
            // A null value skips binding, so the check flags stay as delivered by
            // getTableMultipleChoiceContent and the widget gets no item source here.
            if (!mSectionItem.getValue().isNull()) {
                doSetValue(mSectionItem.getValue(),mSectionItem.getValueExternalCode());
            }
        }

        @Override
        protected void onChangeReaction() {
            if (mWidgetView.getValue().equals("")) {
                //when we set "" for multiple choice input we just delete all selected choices from set (nullify)
                mSectionItem.setValueExternalCode(null);
                // Here the external code is cleared to null, whereas the spinner uses an empty
                // string.
                mSectionItem.setValueFromObservable(null);
            } else {
                // The external code string is built from the isChecked flags of the list, so it
                // follows the widget's selection only insofar as the widget updates those same
                // model objects.
                mSectionItem.setValueExternalCode(getExternalCodeString());
                mSectionItem.setValueFromObservable(mWidgetView.getValue());
            }
            mSectionItem.updateAppearance();
            mWidgetView.setErrorText(mSectionItem.calculateErrorText());
        }

        @Override
        protected void doSetValue(Value<?> val, String valExCode) {
            // Marks the choices named in the value, gives the list to the widget, then the value,
            // and finally writes the resulting external codes back to the item as a side effect.
            mValueMultipleList = getMultipleChoiceList(val.getStrValue());
            ((TableMultipleChoiceInputWidget) mWidgetView).setItemSource(mValueMultipleList);
            mWidgetView.setValue(val.getStrValue());
            mSectionItem.setValueExternalCode(getExternalCodeString());
        }

        @Override
        protected int getLayoutId() {
            return R.layout.svm_grid_questionnaire_multi_choice_input;
        }

        @Override
        protected void clearValue() {
            // Only the item is nulled; the widget and the check flags are left unchanged.
            mSectionItem.setNullValue();
        }

        private ArrayList<TableMultipleChoiceInputWidget.TableMultipleChoiceModel> getMultipleChoiceList(String value) {
            // The value is a semicolon-separated list of rule values. For example, "A;C" against
            // choices A, B and C checks A and C; parts with no matching choice are ignored.
            String[] valueArray = value.split(";");
            for (String valueItem : valueArray) {
                for (int i = 0; i < mValueMultipleList.size(); i++) {
                    if (valueItem.equals(mValueMultipleList.get(i).ruleValue)) {
                        // Flags are only ever set here and never cleared, so choices checked
                        // earlier stay checked. The list is changed in place and the same instance
                        // is returned.
                        mValueMultipleList.get(i).isChecked = true;
                        break;
                    }
                }
            }
            return mValueMultipleList;
        }

        private String getExternalCodeString() {
            // For example, checked choices with codes 10 and 30 give "10;30;", with a trailing
            // separator; nothing checked gives an empty string.
            StringBuilder exStr = new StringBuilder();
            for (TableMultipleChoiceInputWidget.TableMultipleChoiceModel model : this.mValueMultipleList) {
                if (model.isChecked) {
                    exStr.append(model.externalCode).append(";");
                }
            }
            return exStr.toString();
        }
    }

    /**
     * Three-state checkbox model that passes the raw value object to the widget.
     */
    public static class QTableCtrlModelThreeStateCheckbox extends QTableCtrlModelAbs{

        public QTableCtrlModelThreeStateCheckbox(SectionItem sectionItem) {
            super(sectionItem);
        }

        @Override
        public void setQuestionnaireWidget(TableQuestionnaireWidget tableWidgetLayoutView, int headerSize) {
            super.setQuestionnaireWidget(tableWidgetLayoutView, headerSize);
            doSetValue(mSectionItem.getValue(),null);
        }

        @Override
        protected void onChangeReaction() {
            mSectionItem.setValueFromObservable(mWidgetView.getValue());
            mWidgetView.setErrorText(mSectionItem.calculateErrorText());
        }

        @Override
        protected void doSetValue(Value<?> val, String valExCode) {
            mWidgetView.setValue(val.getValue());
        }

        @Override
        protected void clearValue() {
            mSectionItem.setNullValue();
            // The widget receives the literal string "null", not an empty string, while the item
            // value itself is nulled.
            mWidgetView.setValue("null");
        }



        @Override
        protected int getLayoutId() {
            return R.layout.svm_grid_questionnaire_three_state_checkbox_input;
        }
    }

    /**
     * Target model for two-value input, bound through strings like the plain edit model.
     */
    public static class QTableCtrlModelTargetTextEdit extends QTableCtrlModelAbs{

        public QTableCtrlModelTargetTextEdit(SectionItem sectionItem) {
            super(sectionItem);
        }

        @Override
        public void setQuestionnaireWidget(TableQuestionnaireWidget tableWidgetLayoutView, int headerSize) {
            super.setQuestionnaireWidget(tableWidgetLayoutView, headerSize);
            doSetValue(mSectionItem.getValue(),null);
        }

        @Override
        protected void onChangeReaction() {
            mSectionItem.setValueFromObservable(mWidgetView.getValue());
            mWidgetView.setErrorText(mSectionItem.calculateErrorText());
        }

        @Override
        protected void doSetValue(Value<?> val, String valExCode) {
            mWidgetView.setValue(val.getStrValue());
        }

        @Override
        public int getLayoutId() {
            // Value type 2 selects the dual double layout; 1 and every other type select the dual
            // integer layout.
            switch (mSectionItem.getValueType()) {
                case 1:
                    return R.layout.svm_grid_questionnaire_dual_integer_input;
                case 2:
                    return R.layout.svm_grid_questionnaire_dual_double_input;
                default:
                    return R.layout.svm_grid_questionnaire_dual_integer_input;
            }
        }

        @Override
        protected void clearValue() {
            mSectionItem.setNullValue();
            mWidgetView.setValue("");
        }
    }

    /**
     * Model for cells that only show attached content: doSetValue and clearValue do nothing, and
     * the work is in setContentState and onLaunchContent.
     */
    public static class QTableCtrlModelContentOnly extends QTableCtrlModelAbs{

        public QTableCtrlModelContentOnly(SectionItem sectionItem) {
            super(sectionItem);
        }

        @Override
        public void setQuestionnaireWidget(TableQuestionnaireWidget tableWidgetLayoutView, int headerSize) {
            super.setQuestionnaireWidget(tableWidgetLayoutView, headerSize);
        }

        @Override
        protected void onChangeReaction() {
            mSectionItem.setValueFromObservable(mWidgetView.getValue());
            mWidgetView.setErrorText(mSectionItem.calculateErrorText());
        }

        @Override
        protected void doSetValue(Value<?> val, String valExCode) {
        }

        @Override
        public int getLayoutId() {
            return R.layout.svm_grid_questionnaire_content_only;
        }

        @Override
        protected void clearValue() {
        }

        @Override
        protected void setContentState() {
            // The state is shown only when the item uses MDB content and its response format is
            // not Answer; otherwise the widget is left as it is.
            if (mSectionItem.getUseContentMDB() && mSectionItem.getResponseFormat() != ResponseFormat.Answer) {
                MDBContentState mdbContentState;
                // When conditional content cannot be created, the cell is disabled, and the
                // content ids already linked to this item and response are unregistered. In every
                // other case the stored state is read from DbQItemValue for the same item and
                // response ids.
                if (mSectionItem.getResponseFormat() == ResponseFormat.ContentConditional && !mSectionItem.canCreateConditionalContent()) {
                    mdbContentState = MDBContentState.ContentDisabled;
                    //unregister already existing contents
                    DbContent.unregisterContentsFromMdb(DbQItemValue.getContentIdsByResponseId(mSectionItem.getItemId(), mSectionItem.mResponseId));
                } else
                    mdbContentState = DbQItemValue.getMDBContentState(mSectionItem.getItemId(), mSectionItem.mResponseId);
                mWidgetView.setMDBContentState(mdbContentState, mSectionItem.getResponseFormat());
            }
        }

        @Override
        public void onLaunchContent() {
            // The widget's context is used both to build the intent and, below, as the Activity
            // that starts it, so the widget must live in an Activity context.
            Intent intent = new Intent((mWidgetView.getContext()), ContentActivity.class);

            // The caption is passed as the screen title only in SalesWorks mode.
            if (Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks) {
                intent.putExtra("ContentActivity.EXTRAS_KEY_TITLE_NAME", mSectionItem.getCaption());
            }
            // MDB content applies when MDB is enabled and the format is neither Answer nor
            // ContentConditional, or when it is ContentConditional and conditional content can be
            // created; this matches the cases setContentState does not disable.
            boolean isMDBContent = ((mSectionItem.getUseContentMDB() && mSectionItem.getResponseFormat() != ResponseFormat.Answer && mSectionItem.getResponseFormat() != ResponseFormat.ContentConditional)
                    || (mSectionItem.getUseContentMDB() && mSectionItem.getResponseFormat() == ResponseFormat.ContentConditional && mSectionItem.canCreateConditionalContent()));

            if (isMDBContent) {
                // The parts are joined with no separator. For example, item 12, response 3 and
                // step 2 give "1232", and outside a repeatable section the result is "123".
                // ContentByObject then appends ";" and the row key.
                String baseEntityId = "" + mSectionItem.getItemId() + mSectionItem.mResponseId + (mSectionItem.isOnRepeatableSection()? mSectionItem.getStepNumber() : "");
                String entityId = (mSectionItem.getResponseFormat() == ResponseFormat.ContentByObject)
                        ? baseEntityId + ";" + mSectionItem.mRowKey
                        : baseEntityId;
                intent.putExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_TYPE_ID", ContentTypes.MdbContent.getValue());
                intent.putExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_ID", entityId);
            }
            // The activity starts only if CDB or MDB content applies; otherwise the intent is
            // built and dropped.
            if(mSectionItem.getUseContentCDB() || isMDBContent) {
                intent.putExtra("ContentActivity.EXTRAS_KEY_SHOW_EMPTY_TABS", true);
                // mIsReview is passed through so the content screen opens in the same review state
                // as the questionnaire.
                intent.putExtra("ContentActivity.EXTRAS_KEY_IS_REVIEW", mIsReview);
                ((Activity) mWidgetView.getContext()).startActivityForResult(intent, REQUEST_CODE_CONTENT_TABLE);
            }

        }
    }
}
