/*
 * Reads questionnaire launch parameters from an Intent and picks a QRProvider variant whose
 * getQRPair builds the questionnaire and response model through DbQResponses. The choice depends
 * on intent flags and on the mobile module mode from Preferences, and the first matching branch
 * wins. Several providers also send ModuleManager requests, either to fetch a visit id or to ask
 * other modules to back up or initialise a working set. So calling getQRPair has side effects
 * beyond loading data.
 */
package com.solroren.sw.module.questionnaire;

import android.content.Intent;

import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.module.ModuleRequest;
import com.solroren.sw.module.questionnaire.db.DbQResponses;
import com.solroren.sw.module.questionnaire.db.QRProvider;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

/**
 * Factory class checking input parameters and creating specified instance of {@link QRProvider}
 */
public class QRProviderFactory {

    /**
     * Branch order matters. The merchandiser flag wins only in SalesWorks, Builders or Supervisor
     * mode. After that come the outlet request flag, then Supervisor mode, then disabled execution
     * in SalesWorks, then the default. Example: the merchandiser flag with Supervisor mode yields
     * the merchandiser provider, while the same flag in another mode falls through to the later
     * checks. Missing extras default to false or 0.
     */
    public static QRProvider getQRProvider(Intent intent) {

        // Common questionnaire params
        String mQuestionnaireId = intent.getStringExtra("BUNDLE_KEY_QUESTIONNAIRE_ID");
        boolean usePrevResponse = intent.getBooleanExtra("USE_PREV_RESPONSE_KEY", false);

        // Params of MM modes
        boolean mmMerchandiserMode = intent.getBooleanExtra("BUNDLE_KEY_QUESTIONNAIRE_MERCH", false);
        boolean mmOutletRequestMode = intent.getBooleanExtra("BUNDLE_KEY_OUTLET_REQUEST_QUESTIONNAIRE", false);
        boolean mmDisableExecutionMode = intent.getBooleanExtra("BUNDLE_KEY_DISABLE_QUESTIONNAIRE", false);

        MobileModuleMode mode = Preferences.getObj().getMMMode();
        QRProvider qrProvider;
        if (mmMerchandiserMode && mode == MobileModuleMode.SalesWorks) {
            qrProvider = new QRProviderForMerchandiser(mQuestionnaireId, usePrevResponse);

        } else if (mmMerchandiserMode && mode == MobileModuleMode.Builders) {
            qrProvider = new QRProviderForMerchandiser(mQuestionnaireId, usePrevResponse);

        } else if (mmMerchandiserMode && mode == MobileModuleMode.Supervisor) {
            qrProvider = new QRProviderForMerchandiser(mQuestionnaireId, usePrevResponse);
        } else if (mmOutletRequestMode) {
            long mOutletId = intent.getLongExtra("BUNDLE_KEY_OUTLET_ID", 0);
            String mRequestId = intent.getStringExtra("BUNDLE_KEY_OUTLET_REQUEST_ID");
            qrProvider = new QRProviderForOutletRequest(mOutletId, mQuestionnaireId, mRequestId);

        } else if (mode == MobileModuleMode.Supervisor) {
            qrProvider = new QRProviderForSupervisor(mQuestionnaireId, mmDisableExecutionMode);

        } else if (mmDisableExecutionMode && mode == MobileModuleMode.SalesWorks) {
            long mOlCardId = intent.getLongExtra("BUNDLE_KEY_LAST_VISIT_ID", 0);
            long mOutletId = intent.getLongExtra("BUNDLE_KEY_OUTLET_ID", 0);
            qrProvider = new QRProviderForVisit(mOlCardId, mQuestionnaireId, mOutletId);

        } else {
            // In the default path another module is asked for the current visit id, and without a
            // response the id is 0. Outlet id 0 makes QRProviderForVisit use the two-argument
            // makeWorkingSet.
            ModuleRequest mrOlId = new ModuleRequest("SalesWorks.QuestionnaireFragment.BUNDLE_KEY_VISIT_ID");
            ModuleManager.getInstance().sendRequest(mrOlId);
            long oLCardId = mrOlId.hasResponse() ? mrOlId.getLong("response") : 0;
            qrProvider = new QRProviderForVisit(oLCardId, mQuestionnaireId, 0);
        }

        return qrProvider;
    }

    /**
     * When review mode is on, existing responses are loaded through getQRList; otherwise a fresh
     * working set is built.
     */
    private static class QRProviderForSupervisor implements QRProvider {
        private String mQuestionnaireId;
        private boolean mIsReviewMode;

        public QRProviderForSupervisor(String mQuestionnaireId, boolean mIsReviewMode) {
            this.mQuestionnaireId = mQuestionnaireId;
            this.mIsReviewMode = mIsReviewMode;
        }

        @Override
        public QRModel getQRPair() {
            if (mIsReviewMode) {
                return DbQResponses.getQRList(mQuestionnaireId);
            } else {
                return DbQResponses.makeWorkingSet(mQuestionnaireId);
            }
        }
    }

    /**
     * Builds the working set with false in the argument position where the merchandiser provider
     * passes its use-previous-response flag.
     */
    private static class QRProviderForOrganization implements QRProvider {

        private final String mQuestionnaireId;

        public QRProviderForOrganization(String mQuestionnaireId) {
            this.mQuestionnaireId = mQuestionnaireId;
        }

        @Override
        public QRModel getQRPair() {
            return DbQResponses.makeWorkingSet(mQuestionnaireId, false);
        }
    }

    private static class QRProviderForMerchandiser implements QRProvider {

        private final String mDocumentId;
        private final boolean mUsePrevResponse;

        public QRProviderForMerchandiser(String mDocumentId, boolean mUsePrevResponse) {
            this.mDocumentId = mDocumentId;
            this.mUsePrevResponse = mUsePrevResponse;
        }

        @Override
        public QRModel getQRPair() {
            QRModel qrModel = DbQResponses.makeWorkingSet(mDocumentId, mUsePrevResponse);

            // The init request goes out only when previous responses are reused, and only after
            // the working set has been built.
            if (mUsePrevResponse) {
                ModuleRequest moduleRequest = new ModuleRequest("ModuleContent.InitWorkingSet");
                ModuleManager.getInstance().sendRequest(moduleRequest);
            }

            return qrModel;
        }
    }

    private static class QRProviderForVisit implements QRProvider {

        private final long mOlCardId;
        private final String mQuestionnaireId;
        private final long mOutletId;

        public QRProviderForVisit(long mOlCardId, String mQuestionnaireId, long mOutletId) {
            this.mOlCardId = mOlCardId;
            this.mQuestionnaireId = mQuestionnaireId;
            this.mOutletId = mOutletId;
        }

        @Override
        public QRModel getQRPair() {
            // The backup request is sent before the working set is built, on every call to
            // getQRPair.
            ModuleRequest moduleRequest = new ModuleRequest("ModuleContent.BackupWorkingSet");
            ModuleManager.getInstance().sendRequest(moduleRequest);

            // An outlet id above 0 selects the three-argument overload. Zero, the factory default,
            // selects the visit-and-questionnaire overload.
            return mOutletId > 0 ?
                    DbQResponses.makeWorkingSet(mOlCardId, mQuestionnaireId, mOutletId) :
                    DbQResponses.makeWorkingSet(mOlCardId, mQuestionnaireId);
        }
    }

    private static class QRProviderForOutletRequest implements QRProvider {

        private final long mOutletId;
        private final String mQuestionnaireId;
        private final String mRequestId;

        public QRProviderForOutletRequest(long mOutletId, String mQuestionnaireId, String mRequestId) {
            this.mOutletId = mOutletId;
            this.mQuestionnaireId = mQuestionnaireId;
            this.mRequestId = mRequestId;
        }

        @Override
        public QRModel getQRPair() {
            // As with visits, a backup request precedes building the outlet request working set on
            // every call.
            ModuleRequest moduleRequest = new ModuleRequest("ModuleContent.BackupWorkingSet");
            ModuleManager.getInstance().sendRequest(moduleRequest);

            return DbQResponses.makeWorkingSet(mOutletId, mQuestionnaireId, mRequestId);
        }
    }
}
