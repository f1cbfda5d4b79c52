/*
 * Builds questionnaire sections from database rows and holds each section's items, visibility
 * flags, validation rule and, for table sections, a data source. Loader.getList or refreshList
 * runs a query and turns each row into a Section through getSection, which reads fixed column
 * positions and wires in the change and item-state listeners. A section's item list is built on
 * demand by a Lazy whose init loads the items inside a database transaction. Outside review mode,
 * for the items-list grouping, it also trims random-question sections to the configured count and
 * writes starting responses to tmpResponsesSingleD. In every case it indexes the items by id in
 * mItemListMap. The instance methods then reset, refresh, requery and validate these items and
 * report changes to the OnFlowChangeListener.
 */
package com.solroren.sw.module.questionnaire.components;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.module.questionnaire.components.rule_expr_holders.BooleanRuleHolder;
import com.solroren.sw.module.questionnaire.db.DbQItemValue;
import com.solroren.sw.module.questionnaire.db.DbQRInfo;
import com.solroren.sw.module.questionnaire.table_quest.QTDataSource;
import com.solroren.sw.module.questionnaire.table_quest.QuestionnaireFilterHolder;
import com.solroren.sw.module.questionnaire.table_quest.QuestionnaireHeaderFilterHolder;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Section {

    /**
     * Grouping type codes read from the IDX_GROUPING_TYPE column; 1 selects the table layout, the
     * only type that gets a QTDataSource.
     */
    public static final int GROUPING_TYPE_TABLE        = 1;
    public static final int GROUPING_TYPE_PHOTO_REPORT = 3;

    /**
     * 0 is the only grouping type whose items are randomly trimmed and get starting responses
     * written on load; 2 is what isReport checks.
     */
    private static final int GROUPING_TYPE_ITEMS_LIST  = 0;
    private static final int GROUPING_TYPE_REPORT      = 2;

    /**
     * Called by onItemChange and by the list-based reset; getSection sets it.
     */
    public OnFlowChangeListener mOnChangeListener;

    private String    mId;
    private String    mName;
    private boolean   mIsVisible;
    private boolean   mIsVisited;
    private boolean   mEnablePageCopy;
    private int       mGroupingType;
    private int       mSortOrder;
    private int       mStepNumber;
    private int       mStepsCount;
    private int       mHReportId;
    private String    mRepeatBlockId;
    private String    mRepeatParamItemName;
    private boolean   mIsConditional;
    private boolean   mIsPhotoReportPage;
    private boolean mExitAllowed;
    private int mRandomQuestNumber;
    private boolean mIsWebPage;
    private String mUrl;
    /**
     * Installed by initItemList; its init fills the list and mItemListMap together.
     */
    private Lazy<List<SectionItem>> mItemList;
    /**
     * Item lookup by item id, filled while items load; a later item with the same id replaces an
     * earlier one.
     */
    private HashMap<String, SectionItem> mItemListMap;
    private BooleanRuleHolder   mValidateRule;
    private SectionItem.ISectionItemStateListener mActionListener;
    /**
     * Non-null only for table sections, so refreshDataSet and requeryDataSet do nothing for other
     * types.
     */
    private QTDataSource mDataSource;
    private int mBOType;
    /**
     * View stored by cashView; refreshSection, refreshSectionItems and resetSectionItems clear it.
     */
    private View mCashedView;

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public boolean isTable() {
        return mGroupingType == GROUPING_TYPE_TABLE;
    }

    public boolean isReport(){return mGroupingType == GROUPING_TYPE_REPORT;}

    public boolean isPhotoReportPage() {
        return mIsPhotoReportPage;
    }

    public boolean isWebPage() {
        return mIsWebPage;
    }

    public String getUrl() {
        return mUrl;
    }

    public void cashView(View view) {
        mCashedView = view;
    }
    public boolean isVisited() {
        return mIsVisited;
    }

    public boolean getEnablePageCopy() {
        return mEnablePageCopy;
    }

    public List<SectionItem> getItemList() {
        return mItemList.getObj();
    }

    /**
     * Returns true only when every item is disabled, so a section with no items also counts as
     * disabled.
     */
    public boolean isDisabled() {
        for (SectionItem item : getItemList()) {
            if (!item.getIsDisabled()) {
                return false;
            }
        }
        return true;
    }

    public View getCashedView() {
        return mCashedView;
    }

    /**
     * mRandomQuestNumber is the number of questions to keep; zero or less means no random
     * selection.
     */
    public boolean isRandomQuest(){
        return mRandomQuestNumber > 0;
    }

    /**
     * Re-evaluates the rule before reading the result, so it reflects the state at call time
     * rather than at load time.
     */
    public boolean isValid() {
        mValidateRule.proceed();
        return mValidateRule.isValid();
    }

    public int getSortOrder() {
        return mSortOrder;
    }

    /**
     * Returns null for an unknown id, and for any id until the item list has been loaded, since
     * only loading fills the map.
     */
    public SectionItem getItem(String itemId) {
        return mItemListMap.get(itemId);
    }

    public void onItemChange() {
        mOnChangeListener.onFlowSectionChange();
    }

    public void updateAppearance() {
        for (SectionItem item : mItemList.getObj())
            item.updateAppearance();
    }

    public QTDataSource getDataSource() {
        return mDataSource;
    }

    public void refreshDataSet() {
        if (mDataSource != null)
            mDataSource.requery();
    }

    /**
     * Only runs for a table section whose data source is not marked invalid. The first call passes
     * mIsResponsesInited as false and then sets it, so later calls pass true.
     */
    public void requeryDataSet(int visitId,
                               QuestionnaireFilterHolder questionnaireFilterHolder,
                               QuestionnaireHeaderFilterHolder questionnaireHeaderFilterHolder) {
        if (mDataSource != null && !mDataSource.isNotValid()) {
            mDataSource.setCursor(DbQItemValue.getTableItemResponseValues(mItemList.getObj(), mStepNumber, visitId, mBOType,
                    questionnaireFilterHolder, questionnaireHeaderFilterHolder, mDataSource.mIsResponsesInited), mItemList.getObj());
            mDataSource.mIsResponsesInited = true;
        }
    }

    /**
     * Rebuilds the item list by calling init directly, then drops the cached view so it is not
     * reused with the old items.
     */
    public void refreshSection() {
        mItemList.init();
        cashView(null);
    }

    /**
     * Unlike refreshSection, this hands the list to destroy instead of reloading it. The cached
     * view is dropped as well.
     */
    public void refreshSectionItems() {
        mItemList.destroy();
        cashView(null);
    }

    /**
     * Clears each item's value and redraws it. The map path covers every registered item and does
     * not notify the listener. The list path walks the current item list and then calls
     * onItemChange.
     */
    public void resetSectionItems(boolean isFromMap){
        if (isFromMap){
            for (Map.Entry<String, SectionItem> entry : mItemListMap.entrySet()){
                SectionItem value = entry.getValue();
                value.resetValue(false);
                value.updateAppearance();
            }

            mCashedView = null;
        } else {
            for (SectionItem item : mItemList.getObj())
            {
                item.resetValue(false);
                item.updateAppearance();
            }
            mCashedView = null;
            onItemChange();
        }
    }

    /**
     * Column positions in the rows of the caller's query. The query must return its columns in
     * this order, while EnableCopy is looked up by name.
     */
    public static class Loader {
        private static final int IDX_ID             = 0;
        private static final int IDX_NAME           = 1;
        private static final int IDX_GROUPING_TYPE  = 2;
        private static final int IDX_RANDOM_QUEST_NUM = 3;
        private static final int IDX_IS_VISITED     = 4;
        private static final int IDX_SORT_ORDER     = 5;
        private static final int IDX_VALID_RULE_EXPR = 6;
        private static final int IDX_IS_CONDITION   = 7;
        private static final int IDX_HREPORT_ID     = 8;
        private static final int IDX_REPEAT_BLOCK_ID = 10;
        private static final int IDX_STEP_NUMBER = 12;
        private static final int IDX_REPEAT_COUNT   = 11;
        private static final int IDX_REPEAT_PARAM_ITEM_NAME = 13;
        private static final int IDX_EXIT_ALLOWED = 14;
        private static final int IDX_BO_TYPE = 15;
        private static final int IDX_IS_PHOTO_REPORT = 16;
        private static final int IDX_IS_WEB_PAGE = 17;
        private static final int IDX_URL = 18;

        /**
         * Returns an empty list when the query yields no rows; try-with-resources closes the
         * cursor.
         */
        public static List<Section> getList(String sql,
                                            OnFlowChangeListener changeListener,
                                            SectionItem.ISectionItemStateListener actionListener,
                                            boolean isReviewMode,
                                            String sessionId,
                                            int auditMode,
                                            long visitId,
                                            boolean isPhotoReport) {

            List<Section> sections = new ArrayList<>();

            try (Cursor c = MainDbProvider.query(sql)) {
                if (c.moveToFirst()) {
                    do {
                        Section section = getSection(c,
                                changeListener,
                                actionListener,
                                isReviewMode,
                                sessionId,
                                auditMode,
                                visitId,
                                isPhotoReport);
                        sections.add(section);
                    } while (c.moveToNext());
                }
            }

            return sections;
        }

        /**
         * Appends the new sections to the given list without clearing it and returns that same
         * list, so existing entries stay ahead of the reloaded ones.
         */
        public static List<Section> refreshList(List<Section> sections,
                                            String sql,
                                            OnFlowChangeListener changeListener,
                                            SectionItem.ISectionItemStateListener actionListener,
                                            boolean isReviewMode,
                                            String sessionId,
                                            int auditMode,
                                            long visitId,
                                            boolean isPhotoReport) {
            try (Cursor c = MainDbProvider.query(sql)) {
                if (c.moveToFirst()) {
                    do {
                        Section section = getSection(c,
                                changeListener,
                                actionListener,
                                isReviewMode,
                                sessionId,
                                auditMode,
                                visitId,
                                isPhotoReport);
                        sections.add(section);
                    } while (c.moveToNext());
                }
            }

            return sections;
        }

        private static Section getSection(Cursor c,
                                          OnFlowChangeListener changeListener,
                                          SectionItem.ISectionItemStateListener actionListner,
                                          boolean isReviewMode,
                                          String sessionId,
                                          int auditMode,
                                          long visitId,
                                          boolean isPhotoReport) {
            // Items are not loaded here; initItemList only installs the Lazy that loads them.
            Section section = new Section();
            section.mId = c.getString(IDX_ID);
            section.mName = c.getString(IDX_NAME);
            section.mGroupingType = c.getInt(IDX_GROUPING_TYPE);
            section.mRandomQuestNumber = c.getInt(IDX_RANDOM_QUEST_NUM);
            // Review mode marks every section as visited, whatever the stored flag says.
            section.mIsVisited = isReviewMode || c.getInt(IDX_IS_VISITED) != 0;
            section.mSortOrder = c.getInt(IDX_SORT_ORDER);
            section.mStepNumber = c.getInt(IDX_STEP_NUMBER);
            String expr = c.getString(IDX_VALID_RULE_EXPR);
            // Puts the step number into the rule text, so "[stepNumber]" becomes "3" for step 3
            // and the rule is tied to this section's step.
            if (expr != null)
                expr = expr.replace("[stepNumber]", String.valueOf(section.mStepNumber));
            // proceed evaluates the rule once and returns the holder, which is stored; isValid
            // evaluates it again later.
            section.mValidateRule = new BooleanRuleHolder(expr).proceed();
            section.mIsConditional = c.getInt(IDX_IS_CONDITION) != 0;
            section.mHReportId = c.getInt(IDX_HREPORT_ID);
            section.mBOType = c.getInt(IDX_BO_TYPE);
            section.mOnChangeListener = changeListener;
            // The map must exist before initItemList, because the Lazy fills it.
            section.mItemListMap = new HashMap<>();
            section.mActionListener = actionListner;
            initItemList(section, isReviewMode, sessionId, auditMode, visitId);
            if (section.mGroupingType == GROUPING_TYPE_TABLE)
                section.mDataSource = new QTDataSource();
            section.mRepeatBlockId = c.getString(IDX_REPEAT_BLOCK_ID);
            section.mStepsCount = c.getInt(IDX_REPEAT_COUNT);
            section.mRepeatParamItemName = c.getString(IDX_REPEAT_PARAM_ITEM_NAME);
            section.mExitAllowed = c.getInt(IDX_EXIT_ALLOWED) > 0;
            // A page is a photo report page only when the caller asked for photo reports and the
            // row flag is positive.
            section.mIsPhotoReportPage = isPhotoReport && c.getInt(IDX_IS_PHOTO_REPORT) > 0;
            section.mIsWebPage = c.getInt(IDX_IS_WEB_PAGE) > 0;
            section.mUrl = c.getString(IDX_URL);
            // Visible from the start when already visited or when it is step 1.
            section.setIsVisible(section.mIsVisited || section.mStepNumber == 1);
            // Copying is never enabled for table sections, whatever the column holds.
            section.mEnablePageCopy = c.getInt(c.getColumnIndex("EnableCopy")) > 0 && !section.isTable();

            return section;
        }

        private static void initItemList(Section section, boolean isReviewMode, String sessionId, int auditMode, long visitId) {
            // Runs the load in a new transaction when none is open; inside an existing one it runs
            // directly, so its updates join the caller's transaction.
            section.mItemList = new Lazy<List<SectionItem>>() {
                @Override
                protected void init() {
                    if (!MainDbProvider.inTransaction()) {
                        MainDbProvider.runInTransaction(this::initItemListBody);
                    } else {
                        initItemListBody();
                    }
                }

                private void initItemListBody() {
                    // Passes checkUnsaved as true to DbQRInfo.getSectionItems only in Supervisor
                    // mode.
                    boolean checkUnsaved = Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor;
                    List<SectionItem> sectionItemList = SectionItem.Loader.getList(section,
                            DbQRInfo.getSectionItems(section, sessionId, auditMode, visitId, isReviewMode, checkUnsaved),
                            sessionId, visitId, isReviewMode);

                    // Random trimming and writing of starting responses happen only outside review
                    // mode and only for the items-list grouping.
                    if (!isReviewMode && section.mGroupingType == GROUPING_TYPE_ITEMS_LIST) {
                        // Trimming needs a positive target smaller than the list size; with a
                        // target of 4 and 4 or fewer items, nothing is dropped.
                        if (section.mRandomQuestNumber > 0 && section.mRandomQuestNumber < sectionItemList.size()) {
                            int responseItemsCount = 0;
                            int dividerCount = 0;
                            for (int i = 0; i < sectionItemList.size(); i++) {
                                SectionItem si = sectionItemList.get(i);
                                dividerCount += si.isDivider() ? 1 : 0;
                                // An item counts as answered when it is not a divider and has a
                                // value that either has no default or differs from it. Dividers
                                // are counted separately and are never dropped.
                                responseItemsCount += !si.isDivider() && si.mValue.mValue != null && (si.getDefaultValue() == null || si.getDefaultValue().getValue() == null || !si.mValue.equalTo(si.getDefaultValue())) ? 1 : 0;
                            }
                            // Non-divider items to drop so that max(mRandomQuestNumber, responseItemsCount)
                            // remain. For example, 10 items, 4 to show and 2 answered gives 6 to
                            // drop and leaves 4. With 6 answered it gives 4 to drop and leaves 6.
                            int itemsToDrop = sectionItemList.size() - dividerCount - (section.mRandomQuestNumber < responseItemsCount ? responseItemsCount : section.mRandomQuestNumber);
                            Random r = new Random();
                            // drop random unanswered items (no value, or value equal to the default)
                            while (itemsToDrop > 0) {
                                int rand = r.nextInt(sectionItemList.size());
                                if (!sectionItemList.get(rand).isDivider() && (sectionItemList.get(rand).mValue.mValue == null || sectionItemList.get(rand).getDefaultValue() != null && sectionItemList.get(rand).getDefaultValue().getValue() != null && sectionItemList.get(rand).mValue.equalTo(sectionItemList.get(rand).getDefaultValue()))) {
                                    sectionItemList.remove(rand);
                                    --itemsToDrop;
                                }
                            }
                            // Positive only when more items are answered than the target. With 10
                            // items, 4 to keep and 6 answered, the first pass leaves 6 and this
                            // removes 2 random non-dividers, answered or not, leaving 4.
                            itemsToDrop = responseItemsCount - section.mRandomQuestNumber;
                            while (itemsToDrop > 0) {
                                int rand = r.nextInt(sectionItemList.size());
                                if (!sectionItemList.get(rand).isDivider()) {
                                    sectionItemList.remove(rand);
                                    --itemsToDrop;
                                }
                            }
                        }

                        for (SectionItem item : sectionItemList) {
                            // Set before the grouping check, because that check reads the opened
                            // groupings from this listener.
                            item.mStateListener = section.mActionListener;
                            // grouping item
                            if (item.mControlType == SectionItemFactory.CTRL_TYPE_GROUPING) {
                                // A grouping stays open only if the listener's opened list holds
                                // params for this item id and this section's step number.
                                if (!item.mStateListener.getOpenedGroupingItemsParams().contains(new SectionItem.ItemParams(item.mItemId, section.getStepNumber()))) {
                                    item.setIsOpened(false);
                                }
                            }

                            // Without a stored answer, the written value is the current value or,
                            // when that is null, the database default. With an answer it is the
                            // current value, and it stays null when that value is null.
                            String sqlValue = null;
                            if (!item.mHasAnswer) {
                                if (item.getValue().isNull())
                                    sqlValue = item.getDbDefaultValueStr();
                                else sqlValue = item.getValue().getDbStrValue();
                            } else if (item.mHasAnswer && !item.getValue().isNull()) {
                                sqlValue = item.getValue().getDbStrValue();
                            }
                            // Marks the item's row for this step as selected and writes its value.
                            // An empty value is written as SQL NULL; any other value is quoted
                            // after Utils.fixField.
                            MainDbProvider.execSQL(String.format("UPDATE tmpResponsesSingleD SET Selected = 1, ResponseValue = %s WHERE Item_Id = '%s' AND StepNumber = %d", TextUtils.isEmpty(sqlValue) ? "NULL" : ("'" + Utils.fixField(sqlValue) + "'"), item.getItemId(), item.getStepNumber()));
                            // When the written value is the default string but the in-memory value
                            // does not already match the default, this copies the default into the
                            // value and writes the response, so the item itself holds the default
                            // it was saved with.
                            if (!TextUtils.isEmpty(sqlValue) && item.getDbDefaultValueStr().equals(sqlValue) && (item.getValue().isNull() || item.getDefaultValue().isNull() || !item.getValue().getStrValue().equals(item.getDefaultValue().getStrValue()))) {
                                item.getValue().setValue(item.getDefaultValue());
                                item.writeResponse();
                            }
                        }
                    }

                    // Runs for every grouping type and in review mode too, so every loaded item
                    // gets the listener and a map entry.
                    for (SectionItem it : sectionItemList) {
                        it.mStateListener = section.mActionListener;
                        section.mItemListMap.put(it.getItemId(), it);

                    }
                    // Loading the items counts as visiting the section.
                    section.mIsVisited = true;
                    mObj = sectionItemList;
                }
            };
        }

    }

    public void setIsVisible(boolean visible) {
        mIsVisible = visible;
    }

    public boolean isConditional() {
        return mIsConditional;
    }

    public int getReportId() {
        return mHReportId;
    }

    public int getBOType() {
        return mBOType;
    }

    public int getStepNumber() {
        return mStepNumber;
    }

    public int getStepsCount() {
        return mStepsCount;
    }

    /**
     * True unless the stored repeat block id is the literal text "null".
     */
    public boolean isRepeatable() {
        return !mRepeatBlockId.equals("null");
    }

    public String getRepeatBlockId() {
        return mRepeatBlockId;
    }

    public String getRepeatParamItemName() {
        return mRepeatParamItemName;
    }

    public boolean isExitAllowed() {
        return mExitAllowed;
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    public boolean containsItem(String itemID) {
        return mItemListMap.containsKey(itemID);
    }

    /**
     * Within this class, only onFlowSectionChange is called, from onItemChange.
     */
    public interface OnFlowChangeListener {
        void onFlowSectionChange();
        void removeError(String forItem);
        String getSummaryError(String forItem);
    }
}
