/*
 * Boots CoreApplication with a single test module: bootstrapModules loads a VisitModule whose
 * bootstrapper appends the QuestionnaireModule to it, and the VisitModule answers the
 * questionnaire screen's visit-id request from the database.
 */
package com.solroren.sw.module.questionnaire;

import androidx.annotation.NonNull;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.persistence.db.ISQLiteDatabase;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.module.AppModule;
import com.solroren.sw.corelib.module.AtomModule;
import com.solroren.sw.corelib.module.ModuleBootstrapper;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.module.ModuleRequest;

/**
 * The application of the questionnaire tests: CoreApplication's start with the questionnaire
 * module on the bus, behind a visit module that answers the questionnaire screen's request for the
 * visit in edit as the sales-rep module does.
 */
public class QuestionnaireTestApplication extends CoreApplication {

    @Override
    protected void bootstrapModules(ModuleManager manager) {
        VisitModule visit = new VisitModule();
        visit.setBootstrap(new ModuleBootstrapper() {
            @Override
            public void bootstrap(@NonNull AtomModule module, @NonNull ModuleManager modules) {
                module.appendModule(new QuestionnaireModule(false));
            }
        });
        manager.loadModule(visit);
    }

    @Override
    protected boolean doDbUpgrade(ISQLiteDatabase dbOld) {
        // Reports success without touching dbOld, so the database the fixtures build is used as
        // is.
        return true;
    }

    static class VisitModule extends AppModule {

        VisitModule() {
            super(false);
        }

        @Override
        protected String getModuleId() {
            return "TestVisitModule";
        }

        @Override
        protected void initModule() {
        }

        @Override
        protected void handleRequest(ModuleRequest request) {
            // Answers only the visit-id request, putting into it the OLCard_Id of the visit in
            // edit (Edit = 1); other requests are left unanswered.
            if ("SalesWorks.QuestionnaireFragment.BUNDLE_KEY_VISIT_ID".equals(request.getRequestId())) {
                request.put("response", MainDbProvider.queryForLong(0, "SELECT OLCard_Id FROM tblOutletCardH WHERE Edit = 1"));
            }
        }
    }
}
