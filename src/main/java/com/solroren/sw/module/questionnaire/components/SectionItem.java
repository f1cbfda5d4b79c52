/*
 * Loads questionnaire items for one section from a caller-supplied SQL query. It then keeps each
 * item's answer, its rule holders and its dependent items in step as the user edits.
 * Loader.getList builds every SectionItem from a cursor row: it substitutes the step number into
 * the rule expressions, then calls initValue, which either reads a stored response or seeds one
 * from the mapped, pre-response or default value and writes it. After that, value changes enter
 * through setValueFromObservable or setNullValue and flow through writeResponse, refresh and
 * refreshDependents. These in turn reach the Section, the response writer, the widget model and
 * the state listener.
 */
package com.solroren.sw.module.questionnaire.components;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.module.questionnaire.components.rule_expr_holders.BooleanRuleHolder;
import com.solroren.sw.module.questionnaire.components.rule_expr_holders.MultiValueRuleHolder;
import com.solroren.sw.module.questionnaire.components.rule_expr_holders.ValidateRuleHolder;
import com.solroren.sw.module.questionnaire.db.DbQItemValue;
import com.solroren.sw.module.questionnaire.db.DbQResponses;
import com.solroren.sw.module.questionnaire.enums.ResponseFormat;
import com.solroren.sw.module.questionnaire.widgets.SpinnerInputWidget;
import com.solroren.sw.module.questionnaire.widgets.multiple_choice_input_widget.MultipleChoiceInputWidget;
import com.solroren.sw.module.questionnaire.widgets.table_widgets.TableMultipleChoiceInputWidget;
import com.solroren.sw.module.questionnaire.widgets.table_widgets.TableSpinnerInputWidget;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SectionItem {
    public String mItemId;
    /**
     * Id of the grouping parent; isAccessible and isHidden look it up in the same Section, and a
     * parent that is not found is ignored.
     */
    public String mParentItemId;    // Id of the parent item
    public String mDisplayValue;    // Question text
    public String mValueExternalCode; // ExternalCode
    public String mRowKey;
    public String mResponseId;
    /**
     * Comma-joined, SQL-escaped ids of the dependent sections, ready to place inside an IN (...)
     * list; stays null when the item has no dependent sections.
     */
    public String mDependentSectionScopeSQL;
    public int mControlType;
    public int mTotalType;
    public int mValueType;
    public int mRealValueType;
    public int mHighlightTextColor;
    public boolean mUseContentCDB;
    public boolean mUseContentMDB;
    protected ResponseFormat mResponseFormat;
    public boolean mIsDisabled;
    public boolean mHighlightFlag;
    /**
     * Live answer of the item, created in initValue or the copy constructor and mutated in place
     * by the setters below.
     */
    protected Value<?> mValue;
    protected Section mSection;
    protected ResponseWriter mResponseWriter;
    protected QCtrlModelParent mWidgetModel;
    protected ISectionItemStateListener mStateListener;

    private BooleanRuleHolder mAccessRule;
    private ValidateRuleHolder mValidateRule;
    private BooleanRuleHolder mContentRule;
    private MultiValueRuleHolder mDefaultRule;
    private MultiValueRuleHolder mListRule;
    private List<String> mDependentItems;
    private List<String> mDependentSection;
    /**
     * Fixed value that replaces null: setNullValue and resetValue fall back to it instead of
     * clearing the answer.
     */
    private String mMappedValue;
    private String mQuestionHint;
    public String mPreResponseString;
    public String mPreResponseExtCode;
    public String mPreResponseValueId;
    public boolean mHasAnswer;
    public boolean mAnswerTip;
    public boolean mAnswerFilling;
    public boolean mExpiredAnswerPeriod;
    /**
     * Starts open, so child items are visible until their parent is collapsed through
     * setIsOpened(false).
     */
    private boolean mIsOpened = true;
    public static final String  EMPTY_ELEMENT = "";

    /**
     * Builds items from query rows; the IDX_ constants are column positions, so the SQL passed to
     * getList must select its columns in exactly this order.
     */
    public static class Loader {
        private static final int IDX_ITEM_ID = 0;
        private static final int IDX_DISPLAY_VALUE = 1;
        private static final int IDX_CONTROL_TYPE = 2;
        private static final int IDX_VALUE_TYPE = 3;
        private static final int IDX_TOTAL_TYPE = 4;
        private static final int IDX_USE_CONTENT_CDB = 5;
        private static final int IDX_USE_CONTENT_MDB = 6;
        private static final int IDX_RESPONSE_FORMAT = 7;
        private static final int IDX_HIGHLIGHT_FLAG = 8;
        private static final int IDX_HIGHLIGHT_TEXT_COLOR = 9;
        private static final int IDX_IS_DISABLED = 10;
        private static final int IDX_RESPONSE_ID = 11;
        private static final int IDX_ACCESS_RULE_EXPR = 12;
        private static final int IDX_CONTENT_RULE_EXPR = 13;
        private static final int IDX_VALIDATION_RULE_EXPR = 14;
        private static final int IDX_DEFAULT_RULE_EXPR = 15;
        private static final int IDX_LIST_RULE_EXPR = 16;
        private static final int IDX_PARENT_ID = 17;
        private static final int IDX_DEPENDENT_ITEMS = 18;
        private static final int IDX_DEPENDENT_SECTION = 19;
        private static final int IDX_REAL_CONTROL_TYPE = 20;
        private static final int IDX_MAPPED_VALUE = 21;
        private static final int IDX_HINT = 22;
        private static final int IDX_PRERESPONSE_VALUE = 23;
        private static final int IDX_PRERESPONSE_EXT_CODE = 24;
        private static final int IDX_PRERESPONSE_VALUE_ID = 25;
        private static final int IDX_HAS_ANSWER = 26;
        private static final int IDX_ANSWER_FILLING = 27;
        private static final int IDX_ANSWER_TIP = 28;
        private static final int IDX_EXPIRED_ANSWER_PERIOD = 29;
        private static final int IDX_LAST_RESPONSE_ID = 30;

        /**
         * Returns one item per cursor row in cursor order, or an empty list when the query yields
         * no rows. In that case no source response id is updated.
         */
        public static List<SectionItem> getList(Section section, String sql, String itemIdsFilter, long deviceId, boolean isExport) {
            List<SectionItem> list = new ArrayList<>();
            String tmpLastResponseId = null;

            try (Cursor cursor = MainDbProvider.query(sql)) {
                if (cursor.moveToFirst()) {
                    do {
                        SectionItem item = new SectionItem();
                        item.mItemId = cursor.getString(IDX_ITEM_ID);
                        item.mSection = section;
                        // The writer is created before initValue, which may call writeResponse for
                        // an item that has no stored answer yet.
                        item.mResponseWriter = ResponseWriter.getWriter(item);

                        item.mDisplayValue = cursor.getString(IDX_DISPLAY_VALUE);
                        item.mControlType = cursor.getInt(IDX_CONTROL_TYPE);
                        item.mTotalType = cursor.getInt(IDX_TOTAL_TYPE);
                        item.mValueType = cursor.getInt(IDX_VALUE_TYPE);
                        item.mRealValueType = cursor.getInt(IDX_REAL_CONTROL_TYPE);
                        item.mUseContentCDB = cursor.getInt(IDX_USE_CONTENT_CDB) != 0;
                        item.mUseContentMDB = cursor.getInt(IDX_USE_CONTENT_MDB) != 0;
                        item.mResponseFormat = ResponseFormat.fromInt(cursor.getInt(IDX_RESPONSE_FORMAT));
                        item.mIsDisabled = cursor.getInt(IDX_IS_DISABLED) != 0;
                        item.mHighlightFlag = cursor.getInt(IDX_HIGHLIGHT_FLAG) != 0;
                        item.mHighlightTextColor = cursor.getInt(IDX_HIGHLIGHT_TEXT_COLOR);

                        item.mResponseId = cursor.getString(IDX_RESPONSE_ID);

                        String access_rule = cursor.getString(IDX_ACCESS_RULE_EXPR);
                        // The placeholder [stepNumber] is replaced with the section's step, so
                        // with step 3 an expression containing [stepNumber] is evaluated with 3; a
                        // null expression is passed to the holder unchanged.
                        if (access_rule != null)
                            access_rule = access_rule.replace("[stepNumber]", String.valueOf(section.getStepNumber()));
                        item.mAccessRule = new BooleanRuleHolder(access_rule).proceed();

                        String default_rule = cursor.getString(IDX_DEFAULT_RULE_EXPR);
                        if (default_rule != null)
                            default_rule = default_rule.replace("[stepNumber]", String.valueOf(section.getStepNumber()));
                        item.mDefaultRule = new MultiValueRuleHolder(default_rule).proceed();

                        String list_rule = cursor.getString(IDX_LIST_RULE_EXPR);
                        if (list_rule != null)
                            list_rule = list_rule.replace("[stepNumber]", String.valueOf(section.getStepNumber()));
                        item.mListRule = new MultiValueRuleHolder(list_rule).proceed();
                        item.mParentItemId = cursor.getString(IDX_PARENT_ID);
                        final String dependentItems = cursor.getString(IDX_DEPENDENT_ITEMS);
                        // An empty or null column gives an empty mutable list; otherwise "a,b"
                        // becomes the fixed-size list [a, b]. An empty entry such as the middle
                        // one in "a,,b" is kept, which is why refreshDependents skips empty ids.
                        item.mDependentItems = TextUtils.isEmpty(dependentItems) ? new ArrayList<String>() : Arrays.asList(dependentItems.split(","));
                        final String dependentSection = cursor.getString(IDX_DEPENDENT_SECTION);
                        item.mDependentSection = TextUtils.isEmpty(dependentSection) ? new ArrayList<String>() : Arrays.asList(dependentSection.split(","));
                        item.mMappedValue = cursor.getString(IDX_MAPPED_VALUE);
                        // Each id is escaped and quoted, so "s1,s2" yields 's1','s2' for use in
                        // SQL.
                        if (!item.mDependentSection.isEmpty()) {
                            List<String> quotedSections = new ArrayList<>(item.mDependentSection.size());
                            for (String sectionId : item.mDependentSection)
                                quotedSections.add(DatabaseUtils.sqlEscapeString(sectionId));
                            item.mDependentSectionScopeSQL = StringUtils.join(quotedSections, ",");
                        }
                        item.mQuestionHint = cursor.getString(IDX_HINT);
                        item.mHasAnswer = cursor.getInt(IDX_HAS_ANSWER) != 0;
                        item.mAnswerFilling = cursor.getInt(IDX_ANSWER_FILLING) != 0;
                        item.mAnswerTip = cursor.getInt(IDX_ANSWER_TIP) != 0;
                        // Uses > 0 rather than != 0, so a negative column value counts as not
                        // expired.
                        item.mExpiredAnswerPeriod = cursor.getInt(IDX_EXPIRED_ANSWER_PERIOD) > 0;

                        // Pre-response data is only used when tips or filling are on and the period has not expired
                        if ((item.mAnswerTip || item.mAnswerFilling) && !item.mExpiredAnswerPeriod) {
                            item.mPreResponseString = cursor.getString(IDX_PRERESPONSE_VALUE);
                            item.mPreResponseExtCode = cursor.getString(IDX_PRERESPONSE_EXT_CODE);
                            item.mPreResponseValueId = cursor.getString(IDX_PRERESPONSE_VALUE_ID);
                        }

                        // Must run after the default rule, mapped value, dependent sections and
                        // pre-response fields are set: initValue reads all of them, and its
                        // writeResponse reaches refreshItem, which reads mDependentSection.
                        item.initValue(itemIdsFilter, deviceId, isExport);

                        String validate_rule = cursor.getString(IDX_VALIDATION_RULE_EXPR);
                        if (validate_rule != null)
                            validate_rule = validate_rule.replace("[stepNumber]", String.valueOf(section.getStepNumber()));
                        // The validation rule is evaluated with a null row key here; refresh later
                        // passes mRowKey once setRowKey has set it.
                        item.mValidateRule = new ValidateRuleHolder(validate_rule).proceed(null);

                        String content_rule = cursor.getString(IDX_CONTENT_RULE_EXPR);
                        if (content_rule != null)
                            content_rule = content_rule.replace("[stepNumber]", String.valueOf(section.getStepNumber()));
                        item.mContentRule = new BooleanRuleHolder(content_rule).proceed();

                        // Remember the first non-empty last response id
                        if (TextUtils.isEmpty(tmpLastResponseId))
                            tmpLastResponseId  = cursor.getString(IDX_LAST_RESPONSE_ID);

                        list.add(item);

                    } while (cursor.moveToNext());

                    // Links the found last response id to the response id of the first item in the
                    // list, and only after every row has been read.
                    if (!TextUtils.isEmpty(tmpLastResponseId))
                        DbQResponses.updateSourceResponseId(tmpLastResponseId, list.get(0).mResponseId);
                }
            }
            return list;
        }
    }

    /**
     * A parent whose access rule is defined overrides the item's own rule, and the check recurses
     * up the parent chain. For example, a child whose own rule passes, under a parent whose
     * defined rule fails, is inaccessible. A parent with no defined rule, or one missing from the
     * section, leaves the item's own result in force.
     */
    public boolean isAccessible() {
        boolean selfAccess = mAccessRule.isValid();
        // A parent item with a defined access rule decides the accessibility
        if (!TextUtils.isEmpty(mParentItemId)) {
            SectionItem parentItem = mSection.getItem(mParentItemId);
            if (parentItem != null &&
                    parentItem.mAccessRule.defined())
                return parentItem.isAccessible();
        }
        return selfAccess;
    }

    /**
     * Only the direct parent's open flag is checked, not the grandparents'; top-level items and
     * items whose parent is not found are never hidden.
     */
    public boolean isHidden() {
        if (!TextUtils.isEmpty(mParentItemId)) {
            SectionItem parentItem = mSection.getItem(mParentItemId);
            return parentItem != null && !parentItem.isOpened();
        }

        return false;
    }

    /**
     * Disabled items never report errors. Otherwise the validation rule's text and the section's
     * summary error for this item are concatenated with no separator, nulls becoming empty, so "A"
     * and "B" give "AB" and two empty parts give "".
     */
    public String calculateErrorText() {
        if (mIsDisabled)
            return "";

        String url = mSection.mOnChangeListener.getSummaryError(mItemId);
        String standard = mValidateRule.getErrorText();
        if (StringUtils.isEmpty(url))
            url = "";

        if (StringUtils.isEmpty(standard))
            standard = "";

        return StringUtils.join(new String[] {standard, url});
    }

    public boolean canCreateConditionalContent() {
        return mContentRule.isValid();
    }

    /**
     * Returns the key of the default rule's first value when the rule has values; otherwise the
     * result of cloning mValue and calling setNullValue on the clone, so mValue must already
     * exist.
     */
    public Value<?> getDefaultValue() {
        if (mDefaultRule.hasValues())
            return mDefaultRule.getFirstValue().getKey();
        else {
            Value value = (Value<?>) mValue.clone();
            value.setNullValue();
            return value;
        }
    }

    /**
     * Collects the keys of the default rule's values map; the map is iterated unsorted, so the
     * order follows the map's iteration order.
     */
    public ArrayList<Value<?>> getDefaultValuesList() {
        ArrayList<Value<?>> defaultList = new ArrayList<>();
        Iterator iterator = mDefaultRule.getValuesMap().entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<Value<?>, MultiValueRuleHolder.Codes> item = (Map.Entry) iterator.next();
            defaultList.add(item.getKey());
        }

        return defaultList;
    }

    /**
     * Turns each list-rule entry into a spinner option from its string value and codes. The list
     * is sorted afterwards because HashMap iteration order is unspecified. The table,
     * multiple-choice and table multiple-choice variants below follow the same pattern with their
     * own model types.
     */
    public ArrayList<SpinnerInputWidget.SpinnerListModel> getSpinnerContent() {

        ArrayList<SpinnerInputWidget.SpinnerListModel> content = new ArrayList<>();
        HashMap<Value<?>, MultiValueRuleHolder.Codes>  valuesMap = mListRule.getValuesMap();
        Iterator<HashMap.Entry<Value<?>, MultiValueRuleHolder.Codes>> iter = valuesMap.entrySet().iterator();

        while (iter.hasNext()) {
            HashMap.Entry<Value<?>, MultiValueRuleHolder.Codes> pair = iter.next();
            SpinnerInputWidget.SpinnerListModel option = new SpinnerInputWidget.SpinnerListModel(pair.getKey().getStrValue(), pair.getValue());
            content.add(option);
        }

        Collections.sort(content);

        return content;
    }

    public ArrayList<TableSpinnerInputWidget.SpinnerListModel> getTableSpinnerContent() {

        ArrayList<TableSpinnerInputWidget.SpinnerListModel> content = new ArrayList<>();
        HashMap<Value<?>, MultiValueRuleHolder.Codes>  valuesMap = mListRule.getValuesMap();
        Iterator<HashMap.Entry<Value<?>, MultiValueRuleHolder.Codes>> iter = valuesMap.entrySet().iterator();

        while (iter.hasNext()) {
            HashMap.Entry<Value<?>, MultiValueRuleHolder.Codes> pair = iter.next();
            TableSpinnerInputWidget.SpinnerListModel option = new TableSpinnerInputWidget.SpinnerListModel(pair.getKey().getStrValue(), pair.getValue());
            content.add(option);
        }

        Collections.sort(content);

        return content;
    }

    /**
     * Options are created unchecked, passing false, and ordered with the widget's own comparator
     * rather than by natural order.
     */
    public ArrayList<MultipleChoiceInputWidget.MultipleChoiceModel> getMultipleChoiceContent() {

        ArrayList<MultipleChoiceInputWidget.MultipleChoiceModel> content = new ArrayList<>();
        HashMap<Value<?>, MultiValueRuleHolder.Codes>  valuesMap = mListRule.getValuesMap();
        Iterator<HashMap.Entry<Value<?>, MultiValueRuleHolder.Codes>> iter = valuesMap.entrySet().iterator();

        while (iter.hasNext()) {
            HashMap.Entry<Value<?>, MultiValueRuleHolder.Codes> pair = iter.next();
            MultipleChoiceInputWidget.MultipleChoiceModel option = new MultipleChoiceInputWidget.MultipleChoiceModel(pair.getKey().getStrValue(), pair.getValue(), false);
            content.add(option);
        }

        Collections.sort(content, new MultipleChoiceInputWidget.MultipleChoiceComparator());

        return content;
    }

    public ArrayList<TableMultipleChoiceInputWidget.TableMultipleChoiceModel> getTableMultipleChoiceContent() {

        ArrayList<TableMultipleChoiceInputWidget.TableMultipleChoiceModel> content = new ArrayList<>();
        HashMap<Value<?>, MultiValueRuleHolder.Codes>  valuesMap = mListRule.getValuesMap();
        Iterator<HashMap.Entry<Value<?>, MultiValueRuleHolder.Codes>> iter = valuesMap.entrySet().iterator();

        while (iter.hasNext()) {
            HashMap.Entry<Value<?>, MultiValueRuleHolder.Codes> pair = iter.next();
            TableMultipleChoiceInputWidget.TableMultipleChoiceModel option = new TableMultipleChoiceInputWidget.TableMultipleChoiceModel(pair.getKey().getStrValue(), pair.getValue(), false);
            content.add(option);
        }

        Collections.sort(content, new TableMultipleChoiceInputWidget.TableMultipleChoiceComparator());

        return content;
    }

    /**
     * Maps external codes to internal codes through the list rule, keyed by each value's string
     * form, for control types 1 and 6 only. Other types and a null input give null. For type 6,
     * "A;B;X" with A→1, B→2 and X unknown gives "1;2"; unknown parts are dropped, and null is
     * returned if none match.
     */
    public String makeInternalCode(String externalCode) {
          String str = null;
          String[] valArray = null;

          // Control types 1 and 6 are list selections; 6 holds several values separated by ';'
          if ((mControlType == SectionItemFactory.CTRL_TYPE_SPINNER) || (mControlType == SectionItemFactory.CTRL_TYPE_MULTIPLE_CHOICE)) {
              if (externalCode != null) {
                  HashMap<String, String> externalMaps= new HashMap<String, String>(mListRule.getValuesMap().size());
                  HashMap<Value<?>, MultiValueRuleHolder.Codes> valuesMap = mListRule.getValuesMap();

                  Iterator<HashMap.Entry<Value<?>, MultiValueRuleHolder.Codes>> iter = valuesMap.entrySet().iterator();

                  // build map <Value.strValue(), Codes.internalCode>
                  while(iter.hasNext()) {
                      HashMap.Entry<Value<?>, MultiValueRuleHolder.Codes> pair = iter.next();
                      externalMaps.put(pair.getKey().getStrValue(), pair.getValue().internalCode);
                  }

                  if (mControlType == SectionItemFactory.CTRL_TYPE_MULTIPLE_CHOICE) {
                      valArray = externalCode.split(";");
                  } else {
                      valArray = new String[1];
                      valArray[0] = externalCode;
                  }

                  for (String op : valArray) {
                      String tmpStr = externalMaps.get(op);
                      if (tmpStr != null) {
                          if (str == null)
                              str = tmpStr;
                          else
                              str += ";" + tmpStr;
                      }
                  }
              }
          }

        return str;
    }

    /**
     * Gives the display string of the default value; getDefaultValue never returns null here, so
     * the null branch is only defensive.
     */
    public String getDefaultValueStr() {
        Value<?> vl = getDefaultValue();
        if (vl != null)
            return vl.getStrValue();

        return null;
    }

    /**
     * Gives the database string of the default value, or EMPTY_ELEMENT when that value is null.
     */
    public String getDbDefaultValueStr() {
        Value<?> vl = getDefaultValue();
        if (vl != null && !vl.isNull()) {
            return vl.getDbStrValue();
        }
        return EMPTY_ELEMENT;
    }

    /**
     * Fills mValue once at load time. If no stored response is found for this item, it seeds one
     * from the mapped value, the pre-response or the default and writes it back; if a response is
     * found, it only attaches the pre-response tip. The supervisor-mode flag is passed through to
     * the stored-response lookup.
     */
    protected void initValue(String itemIdsFilter, long deviceId, boolean isExport) {
        boolean isSVModeOn = (Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor);
        mValue = ValueFactory.createValue(mValueType, mRealValueType, null, 1);
        // Not always we can read a response from database for this item
        if (!DbQItemValue.getSingleItemResponseValue(mItemId, mValue, this, itemIdsFilter, deviceId, isExport, isSVModeOn)) {
            if ((mValue != null) && !TextUtils.isEmpty(mMappedValue)) {
                // A mapped value is prefixed with the value's database prefix before parsing; the
                // tip shown alongside it is the pre-response string only when tips are on.
                mValue.initFromDbString(mValue.getDbStrPrefix() + mMappedValue, (mAnswerTip && !TextUtils.isEmpty(mPreResponseString) ? mPreResponseString : EMPTY_ELEMENT));
                // Read the ExternalCode of the stored single response
                mValueExternalCode = MainDbProvider.queryForString("SELECT ExternalCode FROM tmpResponsesSingleD WHERE Item_id=[itemId] AND StepNumber = [stepNumber]"
                    .replace("[stepNumber]", String.valueOf(-1))
                    .replace("[itemId]", DatabaseUtils.sqlEscapeString(mItemId)));
            } else if (mPreResponseString != null) {
                    // Filling takes the pre-response as the answer. Without filling, the default
                    // value's database string is used when that value is non-null, and otherwise
                    // mValue's own database string. The pre-response is passed as the tip only
                    // when tips are on.
                    mValue.initFromDbString(mAnswerFilling ? mPreResponseString : !getDefaultValue().isNull() ? getDefaultValue().getDbStrValue() : mValue.getDbStrValue(), mAnswerTip ? mPreResponseString : EMPTY_ELEMENT);
            } else {
                // Initialize value with predefined default value (it can be empty for some item types)
                mValue.setValue(getDefaultValue());
            }
            // Set value external code if value was autofilled or has a default
            if (mAnswerFilling || !getDefaultValue().isNull()) {
                // Only list-type controls, types 1 and 6, carry an external code. Filling takes
                // the pre-response's code; otherwise the code comes from the default rule's first
                // value.
                if ( (mControlType == SectionItemFactory.CTRL_TYPE_SPINNER) ||
                        (mControlType == SectionItemFactory.CTRL_TYPE_MULTIPLE_CHOICE))
                    mValueExternalCode = mAnswerFilling ? mPreResponseExtCode : mDefaultRule.getFirstValue().getValue().externalCode;
            }
            // Write the response
            writeResponse();
        }
        else if (!TextUtils.isEmpty(mPreResponseString) && mAnswerTip) {
            // A stored answer exists, so the pre-response is only shown as a tip, with its
            // database prefix removed.
            mValue.setPreResponseStrValue(Value.cutoffDbPrefix(mPreResponseString));
        }
    }

    public void connectWidgetModel(QCtrlModelParent model) {
        mWidgetModel = model;
    }

    /**
     * A null responseId returns the live mValue itself. Any other id loads that response's value
     * for the current step into a fresh clone of the default value, leaving mValue untouched.
     */
    public Value<?> getValue(String responseId) {
        if (responseId == null)
            return mValue;
        Value<?> copyValue = (Value<?>) getDefaultValue().clone();
        DbQItemValue.getSingleItemResponseValue(mItemId, mSection.getStepNumber(), responseId, copyValue);
        return copyValue;
    }

    public Value<?> getValue() {
        return mValue;
    }

    /**
     * The order matters: the new value is written and listeners are notified, then this item's
     * rules are re-evaluated, then its dependents are refreshed, so that dependents read the
     * already-stored answer.
     */
    public void setValueFromObservable(Object value) {
        if (value != null)
            mValue.setValueAsObject(value);
        else
            mValue.setNullValue();

        writeResponse();
        refresh();
        refreshDependents();
    }

    public void setValueExternalCode(String externalCode) {
        mValueExternalCode = externalCode;
    }

    public String getValueExternalCode() {
        return mValueExternalCode;
    }

    /**
     * Items with a mapped value fall back to it and keep their external code; only unmapped items
     * really become null and lose it. Both cases are persisted.
     */
    public void setNullValue() {
        if (!TextUtils.isEmpty(mMappedValue)) {
            mValue.setStrValue(mMappedValue);
        } else {
            mValue.setNullValue();
            mValueExternalCode = null;
        }

        writeResponse();
    }

    /**
     * Same fallback as setNullValue, but nothing is written; the listener is told only when notify
     * is true.
     */
    public void resetValue(boolean notify) {
        if (!TextUtils.isEmpty(mMappedValue)) {
            mValue.setStrValue(mMappedValue);
        } else {
            mValue.setNullValue();
        }
        if (notify) {
            notifyState();
        }
    }

    private void notifyState() {
        if (null != mStateListener) {
            mStateListener.onValueChanged(this, mValue);
        }
    }

    /**
     * Writing is skipped when there is no writer, but the state listener is notified in both
     * cases.
     */
    public void writeResponse() {
        if (mResponseWriter != null) {
            mResponseWriter.write();
            refreshItem();
        }
        notifyState();
    }

    /**
     * The section is asked to recompute only when this item drives other sections.
     */
    private void refreshItem() {
        if (!mDependentSection.isEmpty()) {
            mSection.onItemChange();
        }
    }

    /**
     * The row key is later handed to the validation rule in refresh. The value is re-parsed from
     * the given database string with an empty tip.
     */
    public void setRowKey(String key, String defaultValue) {
        mRowKey = key;
        mValue.initFromDbString(defaultValue, EMPTY_ELEMENT);
    }

    /**
     * Does nothing until a widget model has been connected through connectWidgetModel.
     */
    public void updateAppearance() {
        if (mWidgetModel != null)
            mWidgetModel.update();
    }

    /**
     * Clears the summary error held by the section for this item; calculateErrorText reads that
     * same error.
     */
    public void clearFinalRule() {
        mSection.mOnChangeListener.removeError(mItemId);
    }

    public int getValueType() {
        return mValueType;
    }

    public boolean getUseContentCDB() {
        return mUseContentCDB;
    }

    public boolean getUseContentMDB() {
        return mUseContentMDB;
    }

    public ResponseFormat getResponseFormat() {
        return mResponseFormat;
    }

    public boolean getIsDisabled() {
        return mIsDisabled;
    }

    public String getItemId() {
        return mItemId;
    }

    public int getControlType() {
        return mControlType;
    }

    public MultiValueRuleHolder getDefaulRuleExpr() {
        return mDefaultRule;
    }

    public String getCaption() {
        return mDisplayValue;
    }

    public boolean getHighlightFlag() {
        return mHighlightFlag;
    }

    public int getHighlightTextColor() {
        return  mHighlightTextColor;
    }

    public String getValidationRuleExpr() {
        return mValidateRule.getSqlRule();
    }

    public void setValidateRule(ValidateRuleHolder validateRule) {
        mValidateRule = validateRule;
    }

    /**
     * Control type 5 is reported as a divider.
     */
    public boolean isDivider() {
        return getControlType() == SectionItemFactory.CTRL_TYPE_DIVIDER;
    }

    /**
     * Null is turned into an empty string for callers that need a non-null text.
     */
    public String getMappedValueStr() {
        return mMappedValue == null ? "" : mMappedValue;
    }

    public String getQuestionHint() {
        return mQuestionHint;
    }

    public boolean isOpened() {
        return mIsOpened;
    }

    public void setIsOpened(boolean isOpened) {
        mIsOpened = isOpened;
    }

    /**
     * Refreshes dependents depth-first, each one cascading to its own dependents. Ids not found in
     * this section set a flag, so the whole section is asked to recompute once after the loop
     * rather than once per missing id.
     */
    public void refreshDependents() {
        boolean needRefreshSection = false;
        for (String itemId: mDependentItems) {
            if (itemId.equals("")) continue;  // skip empty item ids

            SectionItem item = mSection.getItem(itemId);
            if (item != null) {
                item.refresh();
                item.refreshDependents();
            } else {
                needRefreshSection = true;
            }
        }
        if (needRefreshSection) mSection.onItemChange();
    }

    /**
     * Re-evaluates access, validation (for the current row key) and content rules before
     * switchResponses reads isAccessible. The widget is updated last, so it shows the new rule
     * results.
     */
    public void refresh() {
        mAccessRule.proceed();
        mValidateRule.proceed(mRowKey);
        mContentRule.proceed();
        DbQItemValue.switchResponses(mItemId, isAccessible(), getStepNumber());
        updateAppearance();
    }

    public int getStepNumber() {
        return mSection.getStepNumber();
    }

    public boolean isOnRepeatableSection() {
        return mSection.isRepeatable();
    }

    /**
     * Receives value changes from notifyState. It also handles group toggling and reports which
     * grouping items are open.
     */
    public interface ISectionItemStateListener {
        void onValueChanged(SectionItem item, Value<?> value);
        void onItemToggle(SectionItem item, ItemParams params);
        List<ItemParams> getOpenedGroupingItemsParams();
    }

    /**
     * Identifies an item within a step, for example to keep track of opened grouping items across
     * a parcel round trip.
     */
    public static class ItemParams implements Parcelable {
        String mItemId;
        int mStepNumber;

        ItemParams(String id, int stepNumber) {
            this.mItemId = id;
            this.mStepNumber = stepNumber;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order, string then int, must match the read order in the Parcel
            // constructor.
            dest.writeString(mItemId);
            dest.writeInt(mStepNumber);
        }

        @Override
        public int hashCode() {
            // Consistent with equals: two params with equal ids and steps give the same sum.
            return mItemId.hashCode() + mStepNumber;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof ItemParams) {
                ItemParams params = (ItemParams) obj;
                return mItemId.equals(params.mItemId) && (mStepNumber == params.mStepNumber);
            }

            return false;
        }

        protected ItemParams(Parcel in) {
            mItemId = in.readString();
            mStepNumber = in.readInt();
        }

        public static final Creator<ItemParams> CREATOR = new Creator<ItemParams>() {
            @Override
            public ItemParams createFromParcel(Parcel source) {
                return new ItemParams(source);
            }

            @Override
            public ItemParams[] newArray(int size) {
                return new ItemParams[size];
            }
        };
    }

    /**
     * Creates a sibling of an existing item: descriptive fields, section, listener and
     * pre-response data are taken over. The rule holders and dependency lists are shared by
     * reference, not duplicated. The copy gets its own empty value and response writer, and has no
     * row key or widget model until setRowKey and connectWidgetModel are called.
     */
    public SectionItem(SectionItem item) {
        mItemId = item.mItemId;
        mParentItemId = item.mParentItemId;
        mDisplayValue = item.mDisplayValue;
        mValueExternalCode = item.mValueExternalCode;
        mRowKey = null;
        mResponseId = item.mResponseId;
        mDependentSectionScopeSQL = item.mDependentSectionScopeSQL;
        mControlType = item.mControlType;
        mTotalType = item.mTotalType;
        mValueType = item.mValueType;
        mRealValueType = item.mRealValueType;
        mHighlightTextColor = item.mHighlightTextColor;
        mUseContentCDB = item.mUseContentCDB;
        mUseContentMDB = item.mUseContentMDB;
        mIsDisabled = item.mIsDisabled;
        mHighlightFlag = item.mHighlightFlag;
        mValue = ValueFactory.createValue(mValueType, mRealValueType, null, 1);
        mSection = item.mSection;
        mResponseFormat = item.mResponseFormat;
        mResponseWriter = ResponseWriter.getWriter(this);
        mWidgetModel = null;
        mStateListener = item.mStateListener;
        mAccessRule = item.mAccessRule;
        mContentRule = item.mContentRule;
        mDefaultRule = item.mDefaultRule;
        mListRule = item.mListRule;
        mDependentItems = item.mDependentItems;
        mDependentSection = item.mDependentSection;
        mMappedValue = item.mMappedValue;
        mQuestionHint = item.mQuestionHint;
        mPreResponseString = item.mPreResponseString;
        mPreResponseExtCode = item.mPreResponseExtCode;
        mPreResponseValueId = item.mPreResponseValueId;
        mHasAnswer = item.mHasAnswer;
        mAnswerTip = item.mAnswerTip;
        mAnswerFilling = item.mAnswerFilling;
    }

    /**
     * Used by Loader, which assigns every field directly after construction.
     */
    public SectionItem() {
    }
}
