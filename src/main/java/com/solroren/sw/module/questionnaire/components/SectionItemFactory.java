/*
 * Builds the widgets of a regular (non-table) questionnaire section, one per SectionItem. The
 * item's control type picks the widget and a QCtrlModelAbs subclass; the model is joined to the
 * widget and refreshed, so the widget shows the stored answer, its tip, its error and its content
 * state. Each model's doSetValue pushes the item's value into the widget, and its
 * onChangeReaction copies the user's change back into the item, which writes it to the working
 * set and refreshes the dependent items.
 */
package com.solroren.sw.module.questionnaire.components;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.components.rule_expr_holders.MultiValueRuleHolder;
import com.solroren.sw.module.questionnaire.widgets.DateInputWidget;
import com.solroren.sw.module.questionnaire.widgets.DateTimeInputWidget;
import com.solroren.sw.module.questionnaire.widgets.IntegerInputWidget;
import com.solroren.sw.module.questionnaire.widgets.OnSaveLastPopUpDataListener;
import com.solroren.sw.module.questionnaire.widgets.OpeningGroupWidget;
import com.solroren.sw.module.questionnaire.widgets.QuestionnaireWidget;
import com.solroren.sw.module.questionnaire.widgets.SpinnerInputWidget;
import com.solroren.sw.module.questionnaire.widgets.StringInputWidget;
import com.solroren.sw.module.questionnaire.widgets.TimeInputWidget;
import com.solroren.sw.module.questionnaire.widgets.multiple_choice_input_widget.MultipleChoiceInputWidget;

import java.util.ArrayList;

public class SectionItemFactory {

    /**
     * Control type codes as returned by SectionItem.getControlType().
     */
    public static final int CTRL_TYPE_EDIT = 0; // Edit box
    public static final int CTRL_TYPE_SPINNER = 1; // DropDown box (Spinner)
    public static final int CTRL_TYPE_DATETIME = 2; // Date/time picker
    public static final int CTRL_TYPE_CHECKBOX = 3; // Yes / no / no answer
    public static final int CTRL_TYPE_TARGET = 4; // Number input
    public static final int CTRL_TYPE_DIVIDER = 5; // Caption only
    public static final int CTRL_TYPE_MULTIPLE_CHOICE = 6; // Multiple choice input
    public static final int CTRL_TYPE_CONTENT_ONLY = 7; // Content only
    public static final int CTRL_TYPE_GROUPING = 8; // Opens and closes its child items

    /**
     * Returns the item's widget, joined to its model and showing the item's state, or null for an
     * unknown control type. position is the widget's index in the section; a date or time picker
     * opened from the widget is reported to popUpListener with it.
     */
    public static View createView(Context context, SectionItem item, OnSaveLastPopUpDataListener popUpListener,
                                  int position, boolean isReview) {
        QCtrlModelAbs model;
        QuestionnaireWidget widget;
        // Every branch assigns both widget and model. The default branch returns before the shared
        // steps at the end, so an unknown control type yields null and builds no model.
        switch (item.getControlType()) {
            case CTRL_TYPE_EDIT:
            case CTRL_TYPE_TARGET:
                // Edit and number-input items share the text model. Value type 1 gets
                // IntegerInputWidget and any other value type gets StringInputWidget, and both
                // pass their value as a string.
                widget = item.getValueType() == 1 ? new IntegerInputWidget(context, null) : new StringInputWidget(context, null);
                model = new QCtrlModelTextEdit(item);
                break;
            case CTRL_TYPE_SPINNER:
                widget = new SpinnerInputWidget(context, null);
                model = new QCtrlModelSpinner(item);
                break;
            case CTRL_TYPE_DATETIME:
                DateTimeInputWidget dateTimeWidget;
                // Value type 4 gets DateInputWidget, 5 gets TimeInputWidget, and every other value
                // type gets the combined DateTimeInputWidget. The first two can be held in a
                // DateTimeInputWidget variable, so the setup below applies to all three.
                switch (item.getValueType()) {
                    case 4:
                        dateTimeWidget = new DateInputWidget(context, null);
                        break;
                    case 5:
                        dateTimeWidget = new TimeInputWidget(context, null);
                        break;
                    default:
                        dateTimeWidget = new DateTimeInputWidget(context, null);
                }
                // Only date and time widgets receive the pop-up listener and their index in the
                // section, so the listener learns which widget opened the picker.
                dateTimeWidget.setOnSaveLastDialogDataListener(popUpListener);
                dateTimeWidget.setPositionInViewGroup(position);
                widget = dateTimeWidget;
                model = new QCtrlModelDateTimePicker(item);
                break;
            case CTRL_TYPE_CHECKBOX:
                // The checkbox type reuses the spinner widget; QCtrlModelCheckbox fills it with
                // the empty, Yes and No entries.
                widget = new SpinnerInputWidget(context, null);
                model = new QCtrlModelCheckbox(item, context);
                break;
            case CTRL_TYPE_MULTIPLE_CHOICE:
                widget = new MultipleChoiceInputWidget(context, null);
                model = new QCtrlModelMultipleChoice(item);
                break;
            case CTRL_TYPE_CONTENT_ONLY:
                widget = new StringInputWidget(context, null);
                // Reuses the string input layout but hides its value field, since a content-only
                // item has no answer to edit.
                widget.findViewById(R.id.questionnaire_string_input_value).setVisibility(View.GONE);
                model = new QCtrlModelContentOnly(item);
                break;
            case CTRL_TYPE_DIVIDER:
                widget = new OpeningGroupWidget(context, null);
                // Hides the chevron because a divider opens nothing. The grouping branch below
                // keeps it, and QCtrlModelGrouping sets its image from the item's open state.
                widget.findViewById(R.id.svm_questionnaire_chevron).setVisibility(View.GONE);
                model = new QCtrlModelDivider(item);
                break;
            case CTRL_TYPE_GROUPING:
                widget = new OpeningGroupWidget(context, null);
                model = new QCtrlModelGrouping(item);
                break;
            default:
                return null;
        }
        // The review flag is set before update so the first refresh already honours it.
        model.mIsReview = isReview;
        // The widget is joined before update, because the models' doSetValue and clearValue write
        // into mWidgetView.
        model.setQuestionnaireWidget(widget);
        model.update();
        return widget;
    }

    /**
     * Text and number input: the value travels as its string form.
     */
    public static class QCtrlModelTextEdit extends QCtrlModelAbs {

        public QCtrlModelTextEdit(SectionItem sectionItem) {
            super(sectionItem);
        }

        @Override
        protected void onChangeReaction() {
            // Hands the widget's value to the item unchanged, then recomputes the error text so
            // the widget reflects the new value.
            mSectionItem.setValueFromObservable(mWidgetView.getValue());
            mWidgetView.setErrorText(mSectionItem.calculateErrorText());
        }

        @Override
        protected void doSetValue(Value<?> value, String valueExternalCode) {
            // The stored value is shown as text and the pre-response value as the hint.
            mWidgetView.setValue(value.getStrValue());
            mWidgetView.setHint(value.getPreResponseStrValue());
        }

        @Override
        protected void clearValue() {
            // The item is set to null while the widget is set to the empty string.
            mSectionItem.setNullValue();
            mWidgetView.setValue("");
        }

        @Override
        protected int getLayoutId() {
            return R.layout.svm_questionnaire_string_input_widget;
        }
    }

    /**
     * Single choice from the item's list rule. The list starts with an empty entry that stands for
     * no answer; the entry is found by the stored external code first, then by its text.
     */
    public static class QCtrlModelSpinner extends QCtrlModelAbs {

        /**
         * The list last given to the widget, with the no-answer entry at index 0. setSelection
         * searches it, so doSetValue must run before onChangeReaction.
         */
        private ArrayList<SpinnerInputWidget.SpinnerListModel> mValueList;
        /**
         * The external code of the entry last matched by setSelection; it changes only when
         * setSelection finds a match.
         */
        private String mExternalCode = "";

        public QCtrlModelSpinner(SectionItem sectionItem) {
            super(sectionItem);
        }

        @Override
        protected void onChangeReaction() {
            String value = (String) mWidgetView.getValue();
            // The empty string is the first, no-answer entry, so the item's external code and
            // value are both cleared.
            if (value.equals("")) {
                mSectionItem.setValueExternalCode("");
                mSectionItem.setValueFromObservable(null);
            } else {
                // Resolves the chosen text to its entry by text alone, which sets mExternalCode,
                // before the code and value go into the item.
                setSelection(value, null);
                mSectionItem.setValueExternalCode(mExternalCode);
                mSectionItem.setValueFromObservable(value);
            }
            mWidgetView.setErrorText(mSectionItem.calculateErrorText());
        }

        @Override
        protected void doSetValue(Value<?> value, String valueExternalCode) {
            // Copies the item's spinner content so removing entries leaves the item's list
            // untouched. Entries with an empty rule value are then dropped, leaving the inserted
            // entry as the only empty one. The loop walks backwards so a removal never shifts an
            // index it has yet to visit.
            mValueList = new ArrayList<>(mSectionItem.getSpinnerContent());
            for (int i = mValueList.size() - 1; i >= 0; i--) {
                if (mValueList.get(i).ruleValue.equals("")) {
                    mValueList.remove(i);
                }
            }
            // Position 0 means no answer; this entry carries empty codes.
            mValueList.add(0, new SpinnerInputWidget.SpinnerListModel("", new MultiValueRuleHolder.Codes("", "", 0)));
            ((SpinnerInputWidget) mWidgetView).setItemSource(mValueList);
            setSelection(value.getStrValue(), valueExternalCode);
            mWidgetView.setHint(value.getPreResponseStrValue());
        }

        private void setSelection(String value, String valueExternalCode) {
            // Example with entries "", "Red" (code R1), "Blue" (code B2): external code B2 selects
            // 2. An unknown code with value "Red" falls through to the text search and selects 1.
            // With no code and no value, both searches are skipped and the selection stays 0.
            int selectPosition = 0;
            if (!TextUtils.isEmpty(valueExternalCode)) {
                for (int i = 0; i < mValueList.size(); i++) {
                    if (valueExternalCode.equals(mValueList.get(i).externalCode)) {
                        mExternalCode = mValueList.get(i).externalCode;
                        selectPosition = i;
                        break;
                    }
                }
            }
            // The text search runs only when the code search left the position at 0.
            if (selectPosition == 0 && !TextUtils.isEmpty(value)) {
                for (int i = 0; i < mValueList.size(); i++) {
                    if (value.equals(mValueList.get(i).ruleValue)) {
                        mExternalCode = mValueList.get(i).externalCode;
                        selectPosition = i;
                        break;
                    }
                }
            }
            ((SpinnerInputWidget) mWidgetView).setSelectedPosition(selectPosition);
        }

        @Override
        protected void clearValue() {
            mSectionItem.setNullValue();
            ((SpinnerInputWidget) mWidgetView).setSelectedPosition(0);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.svm_questionnaire_spinner_widget;
        }
    }

    /**
     * Date, time or both; the widget edits a copy of the item's Calendar.
     */
    public static class QCtrlModelDateTimePicker extends QCtrlModelAbs {

        public QCtrlModelDateTimePicker(SectionItem sectionItem) {
            super(sectionItem);
        }

        @Override
        protected void onChangeReaction() {
            mSectionItem.setValueFromObservable(mWidgetView.getValue());
            mWidgetView.setErrorText(mSectionItem.calculateErrorText());
        }

        @Override
        protected void doSetValue(Value<?> value, String valueExternalCode) {
            mWidgetView.setValue(value.getValue());
            Object hint = value.getPreResponseValue();
            // The time-only widget takes the tip's date from the value, so its tip waits for one.
            if (hint == null || !(mWidgetView instanceof TimeInputWidget) || !value.isNull()) {
                mWidgetView.setHint(hint);
            }
        }

        @Override
        protected void clearValue() {
            mSectionItem.setNullValue();
            mWidgetView.setValue(null);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.svm_questionnaire_date_time_input_widget;
        }
    }

    /**
     * Yes / no question shown as a choice of an empty entry (no answer), Yes and No.
     */
    public static class QCtrlModelCheckbox extends QCtrlModelAbs {

        private final String mYes;
        private final String mNo;

        public QCtrlModelCheckbox(SectionItem sectionItem, Context context) {
            super(sectionItem);
            // The labels are read once here, and onChangeReaction compares the widget's selected
            // label against them.
            mYes = context.getString(R.string.label_yes);
            mNo = context.getString(R.string.label_no);
        }

        @Override
        protected void onChangeReaction() {
            Object label = mWidgetView.getValue();
            // Yes becomes "true" and No becomes "false"; the empty entry, or any other label,
            // becomes null.
            mSectionItem.setValueFromObservable(mYes.equals(label) ? "true" : mNo.equals(label) ? "false" : null);
            mWidgetView.setErrorText(mSectionItem.calculateErrorText());
        }

        @Override
        protected void doSetValue(Value<?> value, String valueExternalCode) {
            ArrayList<SpinnerInputWidget.SpinnerListModel> list = new ArrayList<>();
            for (String label : new String[]{"", mYes, mNo}) {
                // The third argument of Codes is each entry's index (0, 1, 2), because list.size()
                // is read before the entry is added.
                list.add(new SpinnerInputWidget.SpinnerListModel(label, new MultiValueRuleHolder.Codes("", "", list.size())));
            }
            SpinnerInputWidget spinner = (SpinnerInputWidget) mWidgetView;
            spinner.setItemSource(list);
            // A null value selects 0. "true" in any letter case selects 1 (Yes). Any other
            // non-null string, such as "false" or "x", selects 2 (No).
            spinner.setSelectedPosition(value.isNull() ? 0 : "true".equalsIgnoreCase(value.getStrValue()) ? 1 : 2);
            String hint = value.getPreResponseStrValue();
            // A null pre-response leaves the hint empty. "true" in any case shows Yes, and any
            // other text shows No.
            spinner.setHint(hint == null ? null : "true".equalsIgnoreCase(hint) ? mYes : mNo);
        }

        @Override
        protected void clearValue() {
            mSectionItem.setNullValue();
            ((SpinnerInputWidget) mWidgetView).setSelectedPosition(0);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.svm_questionnaire_spinner_widget;
        }
    }

    /**
     * Several choices from the item's list rule; the value is the chosen texts, each followed by
     * ";", and the item keeps their external codes the same way.
     */
    public static class QCtrlModelMultipleChoice extends QCtrlModelAbs {

        /**
         * Taken from the item in doSetValue and then read by onChangeReaction and clearValue, so
         * doSetValue must run before either of them.
         */
        private ArrayList<MultipleChoiceInputWidget.MultipleChoiceModel> mValueMultipleList;

        public QCtrlModelMultipleChoice(SectionItem sectionItem) {
            super(sectionItem);
        }

        @Override
        protected void onChangeReaction() {
            String value = (String) mWidgetView.getValue();
            if (value.equals("")) {
                // Unlike the spinner, which stores the empty string, a cleared choice stores a
                // null external code.
                mSectionItem.setValueExternalCode(null);
                mSectionItem.setValueFromObservable(null);
            } else {
                mSectionItem.setValueExternalCode(getExternalCodeString());
                mSectionItem.setValueFromObservable(value);
            }
            mWidgetView.setErrorText(mSectionItem.calculateErrorText());
        }

        @Override
        protected void doSetValue(Value<?> value, String valueExternalCode) {
            mValueMultipleList = mSectionItem.getMultipleChoiceContent();
            // Example: "Red;Blue;" splits to "Red" and "Blue", because String.split drops the
            // trailing empty part. Each part checks the first entry whose rule value equals it,
            // and the loop only sets flags, never clears them.
            for (String part : value.getStrValue().split(";")) {
                for (MultipleChoiceInputWidget.MultipleChoiceModel model : mValueMultipleList) {
                    if (part.equals(model.ruleValue)) {
                        model.isChecked = true;
                        break;
                    }
                }
            }
            MultipleChoiceInputWidget widget = (MultipleChoiceInputWidget) mWidgetView;
            widget.setItemSource(mValueMultipleList);
            widget.setValue(value.getStrValue());
            // A missing pre-response code string is passed to the widget as the empty string.
            widget.setHintExtCodes(mSectionItem.mPreResponseExtCode == null ? "" : mSectionItem.mPreResponseExtCode);
            widget.setHint(value.getPreResponseStrValue());
        }

        /**
         * Codes are joined in list order, each followed by ";". For example, checked entries R1
         * and B2 give "R1;B2;".
         */
        private String getExternalCodeString() {
            StringBuilder codes = new StringBuilder();
            for (MultipleChoiceInputWidget.MultipleChoiceModel model : mValueMultipleList) {
                if (model.isChecked) {
                    codes.append(model.externalCode).append(";");
                }
            }
            return codes.toString();
        }

        @Override
        protected void clearValue() {
            mSectionItem.setNullValue();
            // Unchecks every entry so the next call to getExternalCodeString returns the empty
            // string.
            for (MultipleChoiceInputWidget.MultipleChoiceModel model : mValueMultipleList) {
                model.isChecked = false;
            }
            mWidgetView.setValue("");
        }

        @Override
        protected int getLayoutId() {
            return R.layout.svm_questionnaire_multiple_choice_widget;
        }
    }

    /**
     * An item that only holds content (files, photos): no answer, only the content button.
     */
    public static class QCtrlModelContentOnly extends QCtrlModelAbs {

        public QCtrlModelContentOnly(SectionItem sectionItem) {
            super(sectionItem);
        }

        /**
         * A content-only item has no answer, so its change, set and clear hooks do nothing.
         * QCtrlModelDivider inherits these empty hooks and overrides only the layout.
         */
        @Override
        protected void onChangeReaction() {
        }

        @Override
        protected void doSetValue(Value<?> value, String valueExternalCode) {
        }

        @Override
        protected void clearValue() {
        }

        @Override
        protected int getLayoutId() {
            return R.layout.svm_questionnaire_string_input_widget;
        }
    }

    /**
     * A caption between items, with no answer.
     */
    public static class QCtrlModelDivider extends QCtrlModelContentOnly {

        public QCtrlModelDivider(SectionItem sectionItem) {
            super(sectionItem);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.svm_questionnaire_opening_group_clickable_widget;
        }
    }

    /**
     * A group header: a tap opens or closes the items under it, and the screen remembers which
     * groups are open.
     */
    public static class QCtrlModelGrouping extends QCtrlModelDivider {

        public QCtrlModelGrouping(SectionItem sectionItem) {
            super(sectionItem);
        }

        /**
         * The value is not used; the hook only sets the chevron image to match the item's open
         * state.
         */
        @Override
        protected void doSetValue(Value<?> value, String valueExternalCode) {
            ((OpeningGroupWidget) mWidgetView).setImage(mSectionItem.isOpened());
        }

        @Override
        public void onToggle() {
            // The state is flipped first so the listener receives it already toggled. The listener
            // is optional and is given the item's id and step number. The section then recomputes
            // its appearance, so the items under the group show or hide.
            mSectionItem.setIsOpened(!mSectionItem.isOpened());
            if (mSectionItem.mStateListener != null) {
                mSectionItem.mStateListener.onItemToggle(mSectionItem,
                        new SectionItem.ItemParams(mSectionItem.getItemId(), mSectionItem.getStepNumber()));
            }
            mSectionItem.mSection.updateAppearance();
        }
    }
}
