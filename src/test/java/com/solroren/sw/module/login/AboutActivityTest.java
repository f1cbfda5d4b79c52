/*
 * Logs in through the launcher and the login screen, then opens the main board from the intent
 * that login started. Choosing the board's About menu item must start AboutActivity. The About
 * screen built from that intent is checked for three texts: the version label, the active
 * database's name, and the user name stored in the database.
 */
package com.solroren.sw.module.login;

import static com.solroren.sw.module.login.LoginFixture.DB;
import static com.solroren.sw.module.login.LoginFixture.PASSWORD;
import static com.solroren.sw.module.login.LoginFixture.app;
import static com.solroren.sw.module.login.LoginFixture.launch;
import static com.solroren.sw.module.login.LoginFixture.logIn;
import static com.solroren.sw.module.login.LoginFixture.prepareDevice;
import static com.solroren.sw.module.login.LoginFixture.registerDb;
import static com.solroren.sw.module.login.LoginFixture.storePassword;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.solroren.sw.SWE.main_board.MainBoardActivity;
import com.solroren.sw.module.login.activities.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * About, from the main board's menu, shows the version, the open database and its user.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void aboutShowsVersionDatabaseAndUser() {
        prepareDevice();
        // One user row, whose MerchName the About screen must show as the user.
        registerDb(DB, "INSERT INTO tblMobileModuleUser (MerchName, MMMode) VALUES ('Ann Smith', 0)");
        storePassword(PASSWORD);
        logIn(launch().get(), PASSWORD);
        Intent board = null;
        Intent next;
        // Drains the whole queue rather than taking the first intent, because login can start more
        // than one activity. The last MainBoardActivity intent is kept, and board stays null if
        // none was started.
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && MainBoardActivity.class.getName().equals(next.getComponent().getClassName())) {
                board = next;
            }
        }
        // Builds the board from the very intent login sent, so it gets the extras login put in it.
        MainBoardActivity mainBoard = Robolectric.buildActivity(MainBoardActivity.class, board).setup().get();

        // the About item of the main board's menu (id 0)
        shadowOf(mainBoard).clickMenuItem(0);
        Intent about = shadowOf(mainBoard).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        // The expected text uses the same string resource and getDbVersion, so the check follows
        // the label's format rather than one fixed version.
        assertEquals(app().getString(R.string.label_login_version, LoginActivity.getDbVersion(app())),
                ((TextView) screen.findViewById(R.id.act_about_version)).getText().toString());
        assertEquals(DB, ((TextView) screen.findViewById(R.id.act_about_database)).getText().toString());
        assertEquals("Ann Smith", ((TextView) screen.findViewById(R.id.act_about_user)).getText().toString());
    }
}
