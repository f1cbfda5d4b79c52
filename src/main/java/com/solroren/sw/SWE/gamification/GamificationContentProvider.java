/*
 * Serves read-only gamification data to other apps through a content provider. Each query URI
 * under one authority is matched to an integer code, and that code picks where the cursor comes
 * from. Several paths read from DbGamification. The user-location paths read the stored current
 * location of the GamificationVisiter singleton and wrap one value in a one-row SELECT run through
 * MainDbProvider, so the caller gets a cursor with one named column. Foreground state, the game
 * server URL from Preferences and an API-level flag are served the same way, while insert, delete,
 * update and getType store nothing and return null or 0.
 */
package com.solroren.sw.SWE.gamification;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.module.login.Foreground;

public class GamificationContentProvider extends ContentProvider {

    /**
     * Authority used for every URI registered with the matcher below.
     */
    static final String PROVIDER_AUTHORITY = "com.solroren.sw.gamificationdata";

    static final String PATH_ID = "id";
    static final String PATH_ORDER = "order";
    static final String PATH_FACT_GPS = "factgps";
    static final String PATH_VERSION = "version";
    static final String PATH_LOCATION = "userlocation";
    /**
     * Nested paths are matched as whole paths, separate from userlocation itself, so a URI with
     * path userlocation/outlet gives code 6, not 5.
     */
    static final String PATH_LOCATION_OUTLET = "userlocation/outlet";
    static final String PATH_LOCATION_ROUTE = "userlocation/route";
    static final String PATH_LOCATION_VISIT = "userlocation/visit";
    static final String PATH_FOREGROUND = "foreground";
    static final String PATH_LOCATION_VISIT_STATE = "userlocation/visit/state";
    static final String PATH_GAME_SERVER_URL = "url";
    static final String PATH_IS_SW_OPTIMIZED = "isSwOptimizedForAndroid8";


    /**
     * Match codes returned by sUriMatcher; each must be distinct and non-negative, because
     * UriMatcher.NO_MATCH is -1 and lands in the default branch of query.
     */
    private static final int CODE_ID = 1;
    private static final int CODE_ORDER = 2;
    private static final int CODE_FACT_GPS = 3;
    private static final int CODE_VERSION = 4;
    private static final int PROVIDER_USER_SCREEN_LOCATION = 5;
    private static final int PROVIDER_USER_SCREEN_LOCATION_OUTLET = 6;
    private static final int PROVIDER_USER_SCREEN_LOCATION_ROUTE = 7;
    private static final int PROVIDER_USER_SCREEN_LOCATION_VISIT = 8;
    private static final int CODE_FOREGROUND = 9;
    private static final int PROVIDER_USER_SCREEN_LOCATION_VISIT_STATE = 10;
    private static final int PROVIDER_GAME_SERVER_URL = 11;
    private static final int CODE_SW_OPTIMIZED = 12;

    /**
     * Starting from NO_MATCH means any path not registered below makes match() return -1.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Only exact paths are registered, with no wildcards, so a path with extra segments or an
        // appended id matches nothing and query throws.
        sUriMatcher.addURI(PROVIDER_AUTHORITY, PATH_ID, CODE_ID);
        sUriMatcher.addURI(PROVIDER_AUTHORITY, PATH_ORDER, CODE_ORDER);
        sUriMatcher.addURI(PROVIDER_AUTHORITY, PATH_FACT_GPS, CODE_FACT_GPS);
        sUriMatcher.addURI(PROVIDER_AUTHORITY, PATH_VERSION, CODE_VERSION);
        sUriMatcher.addURI(PROVIDER_AUTHORITY, PATH_LOCATION, PROVIDER_USER_SCREEN_LOCATION);
        sUriMatcher.addURI(PROVIDER_AUTHORITY, PATH_LOCATION_OUTLET, PROVIDER_USER_SCREEN_LOCATION_OUTLET);
        sUriMatcher.addURI(PROVIDER_AUTHORITY, PATH_LOCATION_ROUTE, PROVIDER_USER_SCREEN_LOCATION_ROUTE);
        sUriMatcher.addURI(PROVIDER_AUTHORITY, PATH_LOCATION_VISIT, PROVIDER_USER_SCREEN_LOCATION_VISIT);
        sUriMatcher.addURI(PROVIDER_AUTHORITY, PATH_FOREGROUND, CODE_FOREGROUND);
        sUriMatcher.addURI(PROVIDER_AUTHORITY, PATH_LOCATION_VISIT_STATE, PROVIDER_USER_SCREEN_LOCATION_VISIT_STATE);
        sUriMatcher.addURI(PROVIDER_AUTHORITY, PATH_GAME_SERVER_URL, PROVIDER_GAME_SERVER_URL);
        sUriMatcher.addURI(PROVIDER_AUTHORITY, PATH_IS_SW_OPTIMIZED, CODE_SW_OPTIMIZED);
    }

    @Override
    public boolean onCreate() {
        // No setup is done here; every query fetches its data on demand through static helpers and
        // the visiter singleton.
        return false;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        Cursor cursor;
        // Projection, selection, arguments and sort order are ignored; the path alone decides the
        // cursor, and an unknown path throws IllegalArgumentException instead of returning null.
        switch (sUriMatcher.match(uri)) {
            case CODE_ID:
                cursor = DbGamification.getIdCursor();
                break;
            case CODE_ORDER:
                cursor = DbGamification.getTodayOrders();
                break;
            case CODE_FACT_GPS:
                cursor = DbGamification.getFactGPS();
                break;
            case CODE_VERSION:
                cursor = DbGamification.getVersion();
                break;
            case PROVIDER_USER_SCREEN_LOCATION:
                cursor = DbGamification.getCurrentActivity();
                break;
            case PROVIDER_USER_SCREEN_LOCATION_OUTLET:
                cursor = GetUserScreenLocationOutlet();
                break;
            case PROVIDER_USER_SCREEN_LOCATION_ROUTE:
                cursor = GetUserScreenLocationRoute();
                break;
            case PROVIDER_USER_SCREEN_LOCATION_VISIT:
                cursor = GetUserScreenLocationVisit();
                break;
            case CODE_FOREGROUND:
                cursor = GetForegroundInfo();
                break;
            case PROVIDER_USER_SCREEN_LOCATION_VISIT_STATE:
                cursor = GetUserScreenLocationVistState();
                break;
            case PROVIDER_GAME_SERVER_URL:
                cursor = GetGameServerUrl();
                break;
            case CODE_SW_OPTIMIZED:
                cursor = getSWOptimizedForDevicesAndroid8();
                break;
            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }
        return cursor;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // Writes are not stored: insert reports no new row, and delete and update report zero rows
        // changed.
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    private Cursor GetUserScreenLocationOutlet() {
        // getAttribute turns a null or empty outlet into "0", so with no stored location this runs
        // SELECT 0 AS Outlet.
        return MainDbProvider.query("SELECT " + GamificationVisiter.getInstance().getAttribute(GamificationVisiter.OUTLET_ID) + " AS Outlet");
    }

    private Cursor GetUserScreenLocationRoute() {
        // Same pattern as the outlet query, giving one column named Route.
        return MainDbProvider.query("SELECT " + GamificationVisiter.getInstance().getAttribute(GamificationVisiter.ROUTE_ID) + " AS Route ");
    }

    private Cursor GetUserScreenLocationVisit() {
        // Same pattern again, giving one column named Visit.
        return MainDbProvider.query("SELECT " + GamificationVisiter.getInstance().getAttribute(GamificationVisiter.VISIT_ID) + " AS Visit");
    }

    /**
     * Unlike outlet, route and visit, the state goes into the SQL as quoted text; with no stored
     * state getAttribute gives "0", so VisitState holds the string 0.
     */
    private Cursor GetUserScreenLocationVistState() {
        // quotes are doubled so the value stays inside the SQL string literal
        return MainDbProvider.query("SELECT '" + GamificationVisiter.getInstance().getAttribute(GamificationVisiter.VISIT_STATE).replace("'", "''") + "' AS VisitState ");
    }

    private Cursor GetForegroundInfo() {
        // The flag becomes 1 or 0 so it can be written as an SQL integer literal.
        int bForegroundState = Foreground.get(getContext()).isForeground() ? 1 : 0;
        return MainDbProvider.query("SELECT " + bForegroundState + " AS Foreground");
    }

    /**
     * The preference value is turned into text with String.valueOf before its quotes are doubled,
     * and it comes back in a column named URL.
     */
    private Cursor GetGameServerUrl() {
        // quotes are doubled so the value stays inside the SQL string literal
        return MainDbProvider.query("SELECT '" + String.valueOf(Preferences.getObj().S_GAME_SERVER_URL.get()).replace("'", "''") + "' AS URL " );
    }

    private Cursor getSWOptimizedForDevicesAndroid8() {
        // API level 26 or newer counts as optimized.
        boolean isOptimized = Build.VERSION.SDK_INT>=26;
        // Concatenating the boolean writes the text true or false in quotes, so on API 26 the
        // cursor has isSwOptimizedForAndroid8 = 'true' as a string, not a number.
        return MainDbProvider.query("SELECT '" + isOptimized + "' AS " + PATH_IS_SW_OPTIMIZED );
    }

}
