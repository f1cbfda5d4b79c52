/*
 * Keeps the ordered list of questionnaire sections for one response and the current position
 * within it, loads that list once in the background, and rebuilds the part after the current
 * position whenever the flow changes. The constructor restores the model from saved state or
 * leaves LoadSectionsTask to fetch it, then the sections are read inside a database transaction
 * and handed to the data-load listener on the main thread. A flow change schedules a delayed job
 * on one shared worker thread: refreshStart copies mSections into mSectionsThread, refreshSections
 * rebuilds that copy in a transaction, and refreshDone, run on the main looper, copies it back.
 * mMaxVisitedStep records the furthest step reached in each repeat block; it decides which repeat
 * steps become visible and which are skipped by the validity and visited checks.
 */
package com.solroren.sw.module.questionnaire;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.utils.LogHelper;
import com.solroren.sw.module.content.photo_report.image_recognition_app.IrAppHelper;
import com.solroren.sw.module.questionnaire.components.Section;
import com.solroren.sw.module.questionnaire.components.SectionItem;
import com.solroren.sw.module.questionnaire.db.DbQItemValue;
import com.solroren.sw.module.questionnaire.db.DbQRInfo;
import com.solroren.sw.module.questionnaire.db.DbQResponses;
import com.solroren.sw.module.questionnaire.image_recognition.VisibleSectionsProcessor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Contains all data that necessary to manage sections between activities
 */
public class SectionsNavigator implements Section.OnFlowChangeListener {
    /**
     * The list callers read. refreshDone refills it in place rather than replacing it, so any
     * reference to it held elsewhere sees the new content.
     */
    private List<Section> mSections;
    /**
     * Working copy used during a refresh; it is non-null only between refreshStart and
     * refreshDone.
     */
    private List<Section> mSectionsThread;
    /**
     * Maps repeat block id to the highest step number visited. initMaxVisitedStep fills it and
     * needUpdateSectionsForNavigation raises it.
     */
    private Map<String, Integer> mMaxVisitedStep = new HashMap<>();
    private QRModel mQRModel;
    /**
     * These three flags are volatile because the worker thread writes them and the main thread
     * reads them.
     */
    private volatile boolean mIsRefreshing;
    private volatile boolean mDidNotNotifyDataSetChanged;
    /**
     * Section count captured when a refresh starts, before the list is rebuilt.
     */
    private volatile int mPreRefreshCount;
    private Intent mIntent;
    private QuestionnairePagerFragment.RefreshListener mRefreshListener;
    private SectionItem.ISectionItemStateListener mSectionitemStateListener;
    private QuestionnairePagerFragment.OnDataLoadListener mDataLoadListener;
    private String mSectionQuery;
    private boolean mIsReviewMode;
    private String mSessionId;
    private int mAuditMode;
    private long mVisitId;
    /**
     * Delay before a scheduled refresh job starts, in milliseconds.
     */
    private static final long SCHEDULE_DELAY = 500;

    /**
     * Extra sleep inside the refresh job after its first refreshStart, in milliseconds.
     */
    private static final long REFRESH_DELAY = 700;
    private Bundle mSavedInstanceState;
    private HashMap<String, String> mSummaryError;
    private boolean mDestinationIR;
    private boolean mIsInited;

    /**
     * Static and single-threaded, so refresh jobs from every instance run one after another.
     */
    private static ScheduledThreadPoolExecutor THREAD_POOL;

    /**
     * Creates the pool lazily on first use. Nothing here synchronizes that creation, so callers
     * are expected to come from one thread.
     */
    private static ScheduledThreadPoolExecutor getThreadPool() {
        if (THREAD_POOL == null) {
            THREAD_POOL = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(1);
        }
        return THREAD_POOL;
    }

    /**
     * Only assigns fields and starts the asynchronous load. mSections, and mQRModel when there is
     * no saved state, stay null until LoadSectionsTask finishes; isInited reports when that has
     * happened.
     */
    public SectionsNavigator(QuestionnairePagerFragment.RefreshListener refreshListener,
                             SectionItem.ISectionItemStateListener sectionItemStateListener,
                             QuestionnairePagerFragment.OnDataLoadListener listener,
                             Bundle savedInstanceState,
                             Intent intent,
                             boolean isReviewMode,
                             String sessionId,
                             long visitId,
                             boolean destinationIR) {
        mRefreshListener = refreshListener;
        mSectionitemStateListener = sectionItemStateListener;
        mIsReviewMode = isReviewMode;
        mSessionId = sessionId;
        mSavedInstanceState = savedInstanceState;
        mIntent = intent;
        mAuditMode = DbQRInfo.getCurrentAuditMode();
        mVisitId = visitId;

        mDataLoadListener = listener;
        mSummaryError = new HashMap<>();
        mDestinationIR = destinationIR;
        mIsInited = false;

        if (mSavedInstanceState != null) {
            // With saved state the model comes from the bundle, and LoadSectionsTask then skips
            // the provider lookup.
            mQRModel = mSavedInstanceState.getParcelable("BUNLE_KEY_QRMODEL");
        }

        loadSections();
    }

    @Override
    public void onFlowSectionChange() {
        if (mSections == null || mSections.size() == 0)
            return;
        LogHelper.printLogThread("SectionsNavigator onFlowSectionChange begin");
        ScheduledThreadPoolExecutor tpe = getThreadPool();
        BlockingQueue<Runnable> queue = getThreadPool().getQueue();
        if (queue != null && queue.size() > 0) {
            //removes the waiting task in the queue and retains the new one.
            queue.clear();
        }
        // After the sleep, the remaining steps run only while this reference still resolves.
        WeakReference<SectionsNavigator> reference = new WeakReference<>(this);
        Runnable runnable = () -> {
            // Takes the snapshot and notifies the listener right away. The second refreshStart
            // after the sleep does nothing while mIsRefreshing is still true.
            refreshStart();
            try {
                Thread.sleep(REFRESH_DELAY);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            SectionsNavigator pThis = reference.get();
            if (pThis != null) {
                pThis.refreshStart();
                pThis.refreshSections();
                // refreshDone is posted to the main looper. done.get() blocks the worker until it
                // finishes, so the next queued job cannot start before the copy has been put back.
                FutureTask<Void> done = new FutureTask<>(pThis::refreshDone, null);
                new Handler(Looper.getMainLooper()).post(done);
                try {
                    done.get();
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                }
            }
        };
        tpe.schedule(runnable, SCHEDULE_DELAY, TimeUnit.MILLISECONDS);
        LogHelper.printLogThread("SectionsNavigator onFlowSectionChange end");
    }

    private Runnable mRunFlowChange = () ->
            new RefreshSectionTask(SectionsNavigator.this).execute();

    @Override
    public String getSummaryError(String newId) {
        // Returns null when no error is stored for the id.
        return mSummaryError.get(newId);
    }

    @Override
    public void removeError(String id) {
        mSummaryError.remove(id);
    }

    public Section getSection(int position) {
        // There is no bounds check, so an index outside the list throws.
        return mSections.get(position);
    }

    public Section getCurrentSection() {
        if (mQRModel == null || mSections == null) return null;
        // getCurrentPos may first reset an out-of-range position to 0 and persist it.
        return mSections.get(getCurrentPos());
    }

    public int getSectionCount() {
        return mSections.size();
    }

    /**
     * Clears the cached view of every section that has the current section's BO type, so those
     * sections rebuild their views.
     */
    void updateAll() {
        int type = getCurrentSection().getBOType();
        for (Section section : mSections) {
            if (section.getBOType() == type) {
                section.cashView(null);
            }
        }
    }

    void updateSectionViews() {
        for (Section section : mSections) {
            section.cashView(null);
        }
    }

    /**
     * A comma is appended so the last id in the list also ends with the separator. With the IR
     * mobile app a section matches by id alone. Otherwise the key is responseId + sectionId +
     * stepNumber + ",", e.g. response R1, section S5, step 2 gives "R1S52,".
     */
    void updateIRPages(String ids) {
        ids = ids + ",";
        for (Section section : mSections) {
            String sectionId = section.getId();
            int stepNumber = section.getStepNumber();
            if (needUpdatePage(ids, sectionId, stepNumber)) {
                section.refreshSectionItems();
            }
        }
    }

    boolean needUpdateSectionsForNavigation(int oldPos) {
        Section section = mSections.get(oldPos);
        // Only a repeatable section with exit allowed, outside review mode, can move the block
        // maximum. This relies on initMaxVisitedStep having already registered the block's key.
        boolean isLastStep = !mIsReviewMode && section.isRepeatable() && section.isExitAllowed();
        if (isLastStep) {
            // a step beyond the furthest visited one of its repeat block becomes the new maximum
            String key = section.getRepeatBlockId();
            Integer counter = mMaxVisitedStep.get(key);
            // Example: the block maximum is 2. Leaving step 3 returns true and stores 3; leaving
            // step 2 returns false and changes nothing.
            isLastStep = counter < section.getStepNumber();
            if (isLastStep)
                mMaxVisitedStep.put(key, section.getStepNumber());
        }
        return isLastStep;
    }

    private boolean needUpdatePage(String ids, String sectionId, int stepNumber) {
        return IrAppHelper.useIrMobileApp()
                ? ids.contains(sectionId)
                : ids.contains(mQRModel.getResponseId() + sectionId + stepNumber + ",");
    }

    /**
     * Walks the list from the end. Every repeat-exit block gets at least 0, and the stored value
     * only rises to the highest visited step number; it is never lowered.
     */
    private void initMaxVisitedStep() {
        Integer counter;
        for (int i = mSections.size() - 1; i >= 0; i--) {
            Section section = mSections.get(i);
            boolean isLastStep = section.isRepeatable() && section.isExitAllowed();
            if (isLastStep) {
                String key = section.getRepeatBlockId();
                counter = mMaxVisitedStep.get(key);
                if (counter == null) {
                    counter = 0;
                    mMaxVisitedStep.put(key, counter);
                }
                if (section.isVisited() && section.getStepNumber() > counter) {
                    mMaxVisitedStep.put(key, section.getStepNumber());
                }
            }
        }
    }

    /**
     * Only ever makes sections visible and never hides one. Sections that are not repeat-exit
     * steps are always shown. A repeat-exit step is shown when its number is at most the block
     * maximum plus one, or at most the maximum in review mode.
     */
    void updateSectionsForNavigation() {
        Integer counter = 0;
        String key = "";
        for (int i = 0; i < mSections.size(); i++) {
            Section section = mSections.get(i);
            boolean isLastStep = section.isRepeatable() && section.isExitAllowed();
            if (isLastStep) {
                key = section.getRepeatBlockId();
                counter = mMaxVisitedStep.get(key);
            }
            if (!section.isVisible()) {
                if (isLastStep) {
                    // Example: with maximum 2, step 3 becomes visible in normal mode but step 4
                    // does not; in review mode only steps up to 2 are shown.
                    boolean haveToVisible = section.getStepNumber() <= counter + (mIsReviewMode ? 0 : 1);
                    if (haveToVisible) {
                        section.setIsVisible(true);
                    }
                } else {
                    section.setIsVisible(true);
                }
            }
        }
    }

    /**
     * Scans forward from the current section for the first section that is not a repeatable member
     * of the current block and returns its index. If every later section belongs to the block, it
     * returns the current position.
     */
    int getPositionAfterRepeatBlock() {
        int pos = getCurrentPos();
        String key = getCurrentSection().getRepeatBlockId();
        for (int i = pos + 1; i < mSections.size(); i++) {
            Section section = mSections.get(i);
            if (!(section.isRepeatable() && section.getRepeatBlockId().equals(key))) {
                return i;
            }
        }
        return pos;
    }

    /**
     * Usually the previous index, and -1 at the first section. When the previous section belongs
     * to a different repeat block than the current one, it jumps to that block's first section.
     */
    int getPositionForBack() {
        int pos = getCurrentPos() - 1;
        if (pos > -1) {
            Section section = mSections.get(pos);
            String repBlockId = section.getRepeatBlockId();

            if (section.isRepeatable()
                    && (!getCurrentSection().isRepeatable()
                    || !getCurrentSection().getRepeatBlockId().equals(repBlockId))) {
                // Example: section 0 is plain, 1 to 3 form block A, 4 is plain. Going back from 4
                // finds 1. The search stops before the previous index, so a block whose only
                // member is that section falls back to pos.
                for (int i = 0; i < getCurrentPos() - 1; i++) {
                    Section it = mSections.get(i);
                    if (it.isRepeatable() && it.getRepeatBlockId().equals(repBlockId))
                        return i;
                }
            }
        }
        return pos;
    }

    public QRModel getQRModel() {
        return mQRModel;
    }

    public int getCurrentPos() {
        checkCurrentPosition();
        return mQRModel.getCurrentPosition();
    }

    /**
     * Persists the position immediately through saveQRInfo.
     */
    public void setCurrentPos(int sectionPos) {
        mQRModel.setCurrentPos(sectionPos);
        saveQRInfo();
    }

    /**
     * An invalid repeat step whose number is beyond its block maximum is ignored. For example,
     * with maximum 2 an invalid step 3 does not fail the check, but an invalid step 2 does.
     */
    public boolean isAllSectionsValid() {
        for (Section section : mSections) {
            if (!section.isValid()) {
                boolean isLastStep = section.isRepeatable() && section.isExitAllowed();
                if (isLastStep) {
                    String key = section.getRepeatBlockId();
                    Integer counter = mMaxVisitedStep.get(key);
                    if (section.getStepNumber() > counter) {
                        continue;
                    }
                }
                return false;
            }
        }

        return true;
    }

    /**
     * Uses the same skip rule as isAllSectionsValid, applied to unvisited sections.
     */
    public boolean isAllSectionsVisited() {
        for (Section section : mSections) {
            if (!section.isVisited()) {
                boolean isLastStep = section.isRepeatable() && section.isExitAllowed();
                if (isLastStep) {
                    String key = section.getRepeatBlockId();
                    Integer counter = mMaxVisitedStep.get(key);
                    if (section.getStepNumber() > counter) {
                        continue;
                    }
                }
                return false;
            }
        }

        return true;
    }

    public int getMaxVisitedStep(String keyRepBlock) {
        return mMaxVisitedStep.get(keyRepBlock);
    }

    public boolean isFirstSection() {
        return mQRModel.getCurrentPosition() == 0;
    }

    public boolean isLastSection() {
        // An empty list also counts as being at the last section.
        return mQRModel.getCurrentPosition() == mSections.size() - 1 || mSections.isEmpty();
    }

    public boolean isRefreshing() {
        return mIsRefreshing;
    }

    public boolean didNotNotifyDataSetChanged() {
        return mDidNotNotifyDataSetChanged;
    }

    public void setDidNotNotifyDataSetChanged(boolean didNotNotifyDataSetChanged) {
        mDidNotNotifyDataSetChanged = didNotNotifyDataSetChanged;
    }

    public int getPreRefreshCount() {
        return mPreRefreshCount;
    }

    /**
     * Synchronized, and only the first call of a refresh takes effect. It snapshots the list,
     * raises both flags, records the count and notifies the listener on whichever thread called
     * it.
     */
    private synchronized void refreshStart() {
        LogHelper.printLogThread("SectionsNavigator refreshStart, mIsRefreshing = " + mIsRefreshing);
        if (!mIsRefreshing) {
            mSectionsThread = new ArrayList<>(mSections.size());
            mSectionsThread.addAll(mSections);
            mIsRefreshing = true;
            mDidNotNotifyDataSetChanged = true;
            mPreRefreshCount = this.mSections.size();
            mRefreshListener.onRefreshStart();
            LogHelper.printLogThread("SectionsNavigator" +
                    " refreshStart, end ");
        }
    }

    /**
     * Must follow refreshStart, because it reads mSectionsThread. It copies the rebuilt list into
     * mSections in place, drops the copy, recomputes the block maxima and visibility, then clears
     * the flag and notifies the listener.
     */
    private synchronized void refreshDone() {
        LogHelper.printLogThread("SectionsNavigator refreshDone, mIsRefreshing = " + mIsRefreshing);
        mSections.clear();
        mSections.addAll(mSectionsThread);
        mSectionsThread.clear();
        mSectionsThread = null;
        initMaxVisitedStep();
        updateSectionsForNavigation();
        mIsRefreshing = false;
        mRefreshListener.onRefreshEnd();
        VisibleSectionsProcessor.processVisibleSections(mSections, mQRModel.getResponseId(), mQRModel.getQuestionnaireId());
        LogHelper.printLogThread("SectionsNavigator refreshDone, end ");

    }

    public boolean hasRandomSection() {
        for (Section section : mSections) {
            if (section.isRandomQuest()) {
                return true;
            }
        }
        return false;
    }

    public void saveQRInfo() {
        DbQResponses.saveCurrentPos(mQRModel);
    }

    public void distributeSummaryErrors(HashMap<String, String> summaryError) {
        mSummaryError = summaryError;
        for (Section section : mSections) {
            if (section.getCashedView() != null) {
                section.updateAppearance();
            }
        }
    }

    private void loadSections() {
        new LoadSectionsTask().execute();
    }

    public void refreshSections() {
        // Joins a transaction that is already open, or wraps the refresh in a new one.
        if (!MainDbProvider.inTransaction()) {
            MainDbProvider.runInTransaction(() -> refresh());
        } else {
            refresh();
        }
    }

    private void refresh() {
        int currentPos = mQRModel.getCurrentPosition();
        // Keeps the sections up to and including the current one. For example, with 8 sections and
        // current position 3, indices 0 to 3 remain.
        mSectionsThread.subList(currentPos + 1, mSectionsThread.size()).clear();
        // getSection reads mSections, but the index equals the current position, and up to that
        // index both lists hold the same objects.
        Section lastSection = getSection(mSectionsThread.size() - 1);
        mSectionQuery = DbQRInfo.updateSection(mQRModel, lastSection);
        // The loader appends the sections produced by the new query after the kept ones. Stored
        // responses are then restored for every section in the working copy.
        Section.Loader.refreshList(mSectionsThread, mSectionQuery,
                this,
                mSectionitemStateListener, mIsReviewMode, mSessionId, mAuditMode, mVisitId, mDestinationIR);
        DbQItemValue.restoreResponses(getSectionIdsWithStep(mSectionsThread));
    }

    public String getSectionIdsWithStep() {
        return getSectionIdsWithStep(mSections);
    }

    boolean hasExitButton() {
        return getCurrentSection().isRepeatable();
    }

    /**
     * Returns false while the current section is in the same repeat block as the final section.
     * For example, if the list ends inside block A and the user is in block A, exit is not
     * allowed.
     */
    boolean canExit() {
        Section lastSection = mSections.get(mSections.size() - 1);
        return !(lastSection.isRepeatable() && getCurrentSection().getRepeatBlockId().equals(lastSection.getRepeatBlockId()));
    }

    /**
     * Formats section ids as quoted "stepNumber + ID" values, preceded by a fake id.
     *
     * @param list list from which section ids will be taken
     * @return formatted string in the next style: '0fake','stepNumberID','stepNumberID'
     */
    private String getSectionIdsWithStep(List<Section> list) {
        // The leading fake entry keeps the quoted list non-empty even when there are no sections.
        // Sections with step 1 id A and step 2 id B give '0fake','1A','2B'.
        String FAKE_ID = "0fake";
        StringBuilder sectionsIds = new StringBuilder("'" + FAKE_ID + "'");
        for (Section section : list) {
            sectionsIds.append(",\'").append(section.getStepNumber()).append(section.getId()).append("\'");
        }
        return sectionsIds.toString();
    }

    /**
     * Returns true for an empty list as well.
     */
    public boolean areSectionsDisabled() {
        for (Section section : mSections) {
            if (!section.isDisabled()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stops at the first section containing the item; returns false when no section contains it or
     * the list is empty.
     */
    public boolean isItemAccessible(String itemId) {

        boolean isContain = false;
        for (Section section : mSections) {
            isContain = section.containsItem(itemId);
            if (isContain)
                break;
        }
        return isContain;

    }

    public boolean isInited() {
        return mIsInited;
    }

    private void checkCurrentPosition() {
        // Resets the position to 0 and persists it when the position is past the end, for example
        // after a refresh has shortened the list.
        if (mSections != null && mQRModel != null && mSections.size() <= mQRModel.getCurrentPosition()) {
            setCurrentPos(0);
        }
    }

    /**
     * Loads the model and sections off the main thread. onPostExecute then runs on the main
     * thread, passes the model to the data-load listener and marks the navigator initialized.
     */
    private class LoadSectionsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            boolean hasTransaction = MainDbProvider.inTransaction();

            if (mSavedInstanceState == null) {
                mQRModel = QRProviderFactory.getQRProvider(mIntent).getQRPair();
            }

            if (!hasTransaction) {
                MainDbProvider.runInTransaction(() -> loadSections());
            } else {
                loadSections();
            }

            return null;
        }

        private void loadSections() {
            mSectionQuery = DbQRInfo.getSectionsQuery(mQRModel);
            mSections = Section.Loader.getList(mSectionQuery, SectionsNavigator.this, mSectionitemStateListener,
                    mIsReviewMode, mSessionId, mAuditMode, mVisitId, mDestinationIR);
            initMaxVisitedStep();
            updateSectionsForNavigation();
            VisibleSectionsProcessor.processVisibleSections(mSections, mQRModel.getResponseId(), mQRModel.getQuestionnaireId());
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mDataLoadListener.initViews(mQRModel);
            mDataLoadListener.setMenuItemEnabled();
            mIsInited = true;
        }
    }

    /**
     * Runs the same three refresh steps through the AsyncTask phases: refreshStart before, on the
     * main thread; refreshSections in the background; refreshDone after, on the main thread. Each
     * step is skipped if the navigator is gone.
     */
    @Deprecated
    private static class RefreshSectionTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<SectionsNavigator> mNavigator;

        public RefreshSectionTask(SectionsNavigator navigator) {
            mNavigator = new WeakReference<>(navigator);
        }

        @Override
        protected void onPreExecute() {
            SectionsNavigator navigator = mNavigator.get();
            if (navigator != null) {
                navigator.refreshStart();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            SectionsNavigator navigator = mNavigator.get();
            if (navigator != null) {
                navigator.refreshSections();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            SectionsNavigator navigator = mNavigator.get();
            if (navigator != null) {
                navigator.refreshDone();
            }
        }
    }
}
