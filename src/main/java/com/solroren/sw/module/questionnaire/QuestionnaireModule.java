/*
 * Registers the questionnaire module with the module manager and routes response-storage events to
 * the static methods of DbQResponses. The module needs no setup of its own; its only work happens
 * in bootstrap, which subscribes one handler on the same manager. The handler matches each
 * incoming event by its id and forwards the event's named values as arguments.
 */
package com.solroren.sw.module.questionnaire;

import com.solroren.sw.corelib.module.AppModule;
import com.solroren.sw.corelib.module.Event;
import com.solroren.sw.corelib.module.ModuleEvent;
import com.solroren.sw.corelib.module.ModuleEventHandler;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.module.questionnaire.db.DbQResponses;

public class QuestionnaireModule extends AppModule {

    public static final String EXTRA_EVENT_ID = "EXTRA_EVENT_ID";
    public static final String EXTRA_OUTLET_ID = "EXTRA_OUTLET_ID";
    public static final String EXTRA_AUDIT_MODE = "EXTRA_KEY_MODE";
    public static final String EXTRA_KEY_REVIEW_MODE = "EXTRA_KEY_REVIEW_MODE";
    public static final String EXTRA_SESSION_ID = "EXTRAS_SESSION_ID";

    public QuestionnaireModule(boolean asyncInitNeeded) {
        super(asyncInitNeeded);
    }

    @Override
    protected void initModule() {
    }

    @Override
    public void bootstrap(ModuleManager bus) {
        super.bootstrap(bus);
        // Subscribing here, after super.bootstrap, ties the handler to the manager this module is
        // being attached to.
        bus.subscrybe(new DbQResponsesHandler());
    }

    @Override
    protected String getModuleId() {
        return "QuestionnaireModule";
    }

    static class DbQResponsesHandler extends ModuleEventHandler {

        public DbQResponsesHandler() {
            super("DbQResponses");
        }

        @Override
        protected void handleEvent(ModuleEvent event) {
            // Each branch builds a fresh Event from a literal id and compares through equals, so
            // ids must match these strings exactly; an event with any other id falls through and
            // is ignored.
            if (event.getEventId().equals(new Event("DbQResponses.clearUnnecessaryResponses"))) {
                DbQResponses.clearUnnecessaryResponses(event.getString("requestId"));
            } else if (event.getEventId().equals(new Event("DbQResponses.makeWorkingSet"))) {
                DbQResponses.makeWorkingSet(event.getLong("outlet"), event.getString("document_id"), event.getString("requestId"));
            } else if (event.getEventId().equals(new Event("DbQResponses.localSave"))) {
                // Only the draft flag is taken from the event; both other arguments are passed as
                // null.
                DbQResponses.localSave(null, event.getBoolean("draft"), null);
            }
        }
    }
}
