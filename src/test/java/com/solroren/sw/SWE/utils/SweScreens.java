package com.solroren.sw.SWE.utils;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.main_board.MainBoardActivity;
import com.solroren.sw.SWE.main_board.NavigationMenuAdapter;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.module.login.LoginFixture;
import com.solroren.testing.MainDbFixture;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared steps of the sales-rep screen tests: a logged-in sales rep (MMMode 0) on a schema-fixture
 * database with the rows a test needs, a screen started with the intent its caller builds, and
 * taps that follow the app from screen to screen.
 */
public final class SweScreens {

    private SweScreens() {
    }

    /**
     * As after a login: a fresh process, the user's database open with the rows given, the process
     * check passed.
     */
    public static void logIn(String... sql) {
        LoginFixture.prepareDevice();
        MainDbFixture.create();
        MainDbProvider.execSQL("INSERT INTO tblMobileModuleUser (Merch_id, OrgStructureID, MerchName, MMMode) VALUES (7, '{ORG}', 'Ann', 0)");
        for (String statement : sql) {
            MainDbProvider.execSQL(statement);
        }
        Preferences.resetFull();
        CoreApplication.getApplication().setProcessCheckerObject();
    }

    public static void logOut() {
        MainDbFixture.close();
    }

    public static <A extends Activity> A start(Class<A> activity, Intent intent) {
        A started = Robolectric.buildActivity(activity, intent).setup().get();
        idle();
        return started;
    }

    /** The screen the last tap started, opened with the intent the app built. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A follow(Class<A> activity) {
        Intent next = nextStarted();
        if (next == null || next.getComponent() == null
                || !activity.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + activity.getName() + ", started " + next);
        }
        return start(activity, next);
    }

    public static Intent nextStarted() {
        return shadowOf(LoginFixture.app()).getNextStartedActivity();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A fresh GPS fix of the place, a second after the previous one. */
    public static void deliverFix(LocationManager locationManager, double latitude, double longitude) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(fix);
    }

    /**
     * Opens the board's drawer and taps its entry of this tag; the board swaps in the entry's
     * screen when the drawer has closed.
     */
    public static Fragment openFromDrawer(MainBoardActivity board, String tag) {
        DrawerLayout layout = board.getDrawerLayout();
        layout.openDrawer(Gravity.LEFT, false);
        idle();
        ListView drawer = drawer(board);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (tag.equals(((NavigationMenuAdapter.NavItem) drawer.getAdapter().getItem(i)).getTag()))
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        layout.computeScroll(); // the frame Robolectric does not draw settles the closing drawer
        idle();
        return board.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** A tap later than the double-tap guard of the previous one. */
    public static void tapRow(AdapterView<?> list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        list.performItemClick(list.getChildCount() > position ? list.getChildAt(position) : new View(list.getContext()),
                position, list.getAdapter().getItemId(position));
        idle();
    }

    /** Taps an item of the screen's fragment toolbar, as its menu does. */
    public static void tapToolbarItem(Activity screen, int id) {
        Toolbar toolbar = screen.findViewById(com.solroren.sw.corelib.R.id.fragment_toolbar);
        if (!toolbar.getMenu().performIdentifierAction(id, 0))
            throw new AssertionError("no such toolbar item: " + id);
        idle();
    }

    /** The main board's drawer list (its entries are NavItems). */
    public static ListView drawer(MainBoardActivity board) {
        return findList(board.getDrawerLayout().findViewById(com.solroren.sw.corelib.R.id.drawer_layout_navigation_panel));
    }

    /** The first visible list of the screen (a ListView or one of its subclasses). */
    public static ListView findList(View view) {
        if (view instanceof ListView && view.getVisibility() == View.VISIBLE)
            return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** The rows of a list, as its adapter holds them. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> rows(AdapterView<?> list) {
        List<T> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add((T) list.getAdapter().getItem(i));
        return rows;
    }

    /** Taps the visible buttons with these texts, in order (the keys of a NumPad). */
    public static void press(View root, String... keys) {
        for (String key : keys) {
            View button = findButton(root, key);
            if (button == null)
                throw new AssertionError("no key " + key);
            button.performClick();
            idle();
        }
    }

    private static View findButton(View view, String text) {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (view instanceof android.widget.Button && text.contentEquals(((android.widget.Button) view).getText()))
            return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
