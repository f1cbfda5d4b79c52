package com.solroren.sw.corelib.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.module.AppModule;
import com.solroren.sw.corelib.module.CoreTestApplication;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.module.ModuleRunnerConfig;
import com.solroren.sw.module.synchronization.settings.SyncSettingsFragment;
import com.solroren.testing.MainDbFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/**
 * The settings board: the board lists the settings pages the modules register (a page whose
 * running condition fails is left out), and a tap opens the page in SettingsSwitchActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApplication.class)
public class SettingsBoardTest {

    /**
     * Registers settings pages the way the main module does: a page intent names the fragment for
     * SettingsSwitchActivity; the cash register page runs only when allowed.
     */
    static class SettingsPagesModule extends AppModule {
        static boolean sCashRegisterAllowed;

        SettingsPagesModule() {
            super(false);
        }

        @Override
        protected String getModuleId() {
            return "SettingsPages";
        }

        @Override
        protected void initModule() {
            Intent sync = new Intent(CoreApplication.getContext(), SettingsSwitchActivity.class)
                    .putExtra("SETTINGS_FRAGMENT_KEY", SyncSettingsFragment.class.getCanonicalName());
            setupConfig("syncSettings", ModuleRunnerConfig.MODE_SETTINGS,
                    new ModuleRunnerConfig("Synchronization", R.drawable.c__row_selector, sync));
            setupConfig("CashReqRun", ModuleRunnerConfig.MODE_SETTINGS,
                    new ModuleRunnerConfig("CashReqRunConfig", "Cash register", R.drawable.c__row_selector) {
                        @Override
                        public boolean runningCondition() {
                            return sCashRegisterAllowed;
                        }
                    });
        }
    }

    @Before
    public void setUp() throws ReflectiveOperationException {
        MainDbFixture.create();
        // Robolectric keeps statics between tests: the module manager of an earlier test's
        // application (the app's own modules) is dropped, as a new process would have none.
        Field manager = ModuleManager.class.getDeclaredField("sInstance");
        manager.setAccessible(true);
        manager.set(null, null);
        ModuleManager.getInstance().loadModule(new SettingsPagesModule());
    }

    @After
    public void tearDown() {
        MainDbFixture.close();
    }

    @Test
    public void boardListsTheRunnablePagesAndOpensOne() {
        SettingsBoardActivity board = Robolectric.buildActivity(SettingsBoardActivity.class).setup().get();
        ListView list = board.findViewById(R.id.settings_board_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Synchronization", ((ModuleRunnerConfig) list.getAdapter().getItem(0)).getTitle());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent opened = shadowOf(board).getNextStartedActivity();
        assertEquals(SettingsSwitchActivity.class.getName(), opened.getComponent().getClassName());

        SettingsSwitchActivity page = Robolectric.buildActivity(SettingsSwitchActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = page.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        assertNotNull(fragment);
        assertTrue(fragment instanceof SyncSettingsFragment);
    }
}
