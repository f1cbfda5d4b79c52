package com.solroren.sw.corelib.broadcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.solroren.sw.corelib.module.CoreTestApplication;
import com.solroren.sw.module.synchronization.R;
import com.solroren.sw.module.synchronization.module.SynchronizationModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's sync broadcasts reach the listeners the modules subscribe to the broadcast manager
 * (as the application does at start): a sync start shows the synchronization module's message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApplication.class)
public class BroadcastManagerTest {

    private static final List<Object> sDropped = new ArrayList<>();

    @Test
    public void syncStartReachesTheModuleListener() throws ReflectiveOperationException {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric keeps statics between tests: the manager of an earlier test's application
        // has its receivers registered there; a new process starts with none.
        Field instance = BroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // The dropped manager is kept: its finalize() would clear the static maps that the new
        // one shares.
        sDropped.add(instance.get(null));
        instance.set(null, null);
        // The manager holds listeners weakly: the module is kept until the end.
        SynchronizationModule module = new SynchronizationModule(false);
        module.subscrybeReceiver(BroadcastManager.instance());

        BroadcastAction.actionSyncStated(app, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.label_sync_import_started), ShadowToast.getTextOfLatestToast());
        module.unsubscrybeReceiver(BroadcastManager.instance());
    }
}
