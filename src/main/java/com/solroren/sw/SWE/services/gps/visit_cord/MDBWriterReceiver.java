/*
 * Dispatches coordinate broadcasts by module mode and acts only while the main DB is opened. In
 * SalesWorks mode it handles the MDBWriter actions, keyed by a long outlet-card id. In Supervisor
 * mode it handles the supervisor package's actions, keyed by a server session id string. In any
 * other mode, or with the DB closed, the broadcast is ignored.
 */
package com.solroren.sw.SWE.services.gps.visit_cord;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.services.gps.visit_cord.db.OutletCardGPSDBUnit;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

public class MDBWriterReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks && MainDbProvider.isOpened()) {
        String action = intent.getAction();
        if (action.equals(MDBWriter.HANDLE_COORDINATE)) {
            Log.i("MDBWriter HANDLE_COORD","onReceive");
            // Drains the settings-DB stack using the id range that MDBWriter loaded in onCreate.
            MDBWriter.checkSettingsDB();

        } else if (action.equals(MDBWriter.CLEAR_FAKE_COORD)) {
            Log.i("MDBWriter CLEAR_FAKE_C","onReceive");
            // Bundle.getLong returns 0 when the extra is absent; CLEAR_FAKE_COORD then deletes the
            // fake record for that card.
            long olID = intent.getExtras().getLong(MDBWriter.OLCARD_ID);
            OutletCardGPSDBUnit.deleteFake(olID);
        } else if (action.equals(MDBWriter.WRITE_DISMISS_COORD)) {
            Log.i("MDBWrit WRITE_DISMISS_C","onReceive");
            long olID = intent.getExtras().getLong(MDBWriter.OLCARD_ID);
            // WRITE_DISMISS_COORD is the inverse of CLEAR_FAKE_COORD: it adds a fake record for
            // the card instead of deleting it.
            OutletCardGPSDBUnit.addFakeRecord(olID);
        }
        } else if (Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor && MainDbProvider.isOpened()) {
            String action = intent.getAction();
            // The action strings are literals here and must match those the supervisor-side
            // service broadcasts.
            if (action.equals("com.solroren.sw.supervisor.services.gps.event.HANDLE_COORDINATE")) {
                Log.i("MDBWriter HANDLE_COORD","onReceive");
                com.solroren.sw.supervisor.services.gps.event.MDBWriter.checkSettingsDB();
            } else if (action.equals("com.solroren.sw.supervisor.services.gps.event.CLEAR_FAKE_COORD")) {
                Log.i("MDBWriter CLEAR_FAKE_C","onReceive");
                // Bundle.getString returns null when the session id extra is absent, and that null
                // is passed on unchanged.
                String serverSessionId = intent.getExtras().getString("com.solroren.sw.supervisor.services.gps.event.SESSION_ID");
                com.solroren.sw.supervisor.services.gps.event.db.OutletCardGPSDBUnit.deleteFake(serverSessionId);
            } else if (action.equals("com.solroren.sw.supervisor.services.gps.event.WRITE_DISMISS_COORD")) {
                Log.i("MDBWriter WRITE_DISMISS","onReceive");
                String serverSessionId = intent.getExtras().getString("com.solroren.sw.supervisor.services.gps.event.SESSION_ID");
                com.solroren.sw.supervisor.services.gps.event.db.OutletCardGPSDBUnit.addFakeRecord(serverSessionId);
            }
        }
    }
}
