/*
 * Tracks which screen the user is on, along with outlet, route, visit and visit state, and
 * broadcasts enter and exit intents when that location changes. Callers stage a pending record
 * with saveCurrentActivity and putAttribute, then call saveLocation. saveLocation compares the
 * pending record with the stored current location, may broadcast an exit for the previous visit
 * and, in mode 1, an enter for the new one, then clears the staged attributes. Stored states are
 * VisiterState snapshots: the current location, the previous visit and the last notified visit.
 * getAttribute reads the stored current location, not the pending values, and the content provider
 * reads it that way.
 */
package com.solroren.sw.SWE.gamification;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.gamification.ETransportActivity;

import java.util.Objects;

public class GamificationVisiter {

    /**
     * Actions of the broadcasts sent by sendNotification and notifyOrderingChanges.
     */
    private static final String ACTION_ACTIVITY_ENTER = "com.solroren.sw.ACTIVITY_ENTER";
    private static final String ACTION_ACTIVITY_EXIT = "com.solroren.sw.ACTIVITY_EXIT";
    private static final String ACTION_ORDERING_CHANGE = "com.solroren.sw.ACTION_ORDERING_CHANGE";

    private static final String EXTRAS_OUTLET_ID = "com.solroren.sw.EXTRAS.OUTLET_ID";
    private static final String EXTRAS_ACTIVITY = "com.solroren.sw.EXTRAS.ACTIVITY";
    private static final String EXTRAS_ROUTE_ID = "com.solroren.sw.EXTRAS.ROUTE_ID";
    private static final String EXTRAS_VISIT_ID = "com.solroren.sw.EXTRAS.VISIT_ID";
    private static final String EXTRAS_VISIT_STATE = "com.solroren.sw.EXTRAS.VISIT_STATE";

    /**
     * Keys accepted by putAttribute and getAttribute; putAttribute ignores any other key, and
     * getAttribute returns "0" for it.
     */
    public static final String OUTLET_ID = "OUTLET_ID";
    public static final String ROUTE_ID = "ROUTE_ID";
    public static final String VISIT_ID = "VISIT_ID";
    public static final String VISIT_STATE = "VISIT_STATE";
    /**
     * Visit-state values; clean() sets the pending state to STATE_VISIT_NONE, while reset() on a
     * snapshot uses an empty string instead.
     */
    public static final String STATE_VISIT_NONE = "VISIT_NONE";
    public static final String STATE_VISIT_IN_PROGRESS = "VISIT_IN_PROGRESS";
    public static final String STATE_VISIT_FINISHED = "VISIT_FINISHED";
    public static final String STATE_VISIT_CANCEL = "VISIT_CANCEL";

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static GamificationVisiter sInstance;
    /**
     * Pending screen for the next saveLocation; clean() does not clear it, so it carries over
     * between calls until saveCurrentActivity changes it.
     */
    private String mActivity;
    /**
     * Pending attributes set by putAttribute and cleared by clean at the end of every
     * saveLocation.
     */
    private String mOutlet = "";
    private String mRoute = "";
    private String mVisit = "";
    private String mVisitState = "";
    /**
     * When not empty, only activities whose name occurs inside this text are notified; the check
     * uses String.contains, so a filter of "OrderingSummary" also lets through an activity named
     * "Summary".
     */
    private String mFilterActivity;
    /**
     * Read only in saveLocation: when false, a saveLocation call with no pending activity clears
     * the current location.
     */
    private boolean mAllowDeepTrack;
    /**
     * Set through setNotificationMode; 1 keeps the previous visit and broadcasts enter events,
     * while any other value clears the history each time a new activity is stored.
     */
    private int mMode = 0;
    /**
     * Last visit for which an exit was broadcast; compared with mPrevVisit so the same exit is not
     * sent twice.
     */
    private VisiterState mPrevNotifyState;
    private VisiterState mCurrentLocation;
    private VisiterState mPrevVisit;

    /**
     * Each snapshot copies the fresh fields: empty attributes and a null activity.
     */
    private GamificationVisiter() {
        mCurrentLocation = new VisiterState(this);
        mPrevNotifyState = new VisiterState(this);
        mPrevVisit = new VisiterState(this);
    }

    private GamificationVisiter(GamificationVisiter gamificationVisiter) {
        mCurrentLocation = gamificationVisiter.mCurrentLocation;
        mPrevNotifyState = gamificationVisiter.mPrevNotifyState;
        mMode = gamificationVisiter.mMode;

        mOutlet = gamificationVisiter.mOutlet;
        mRoute = gamificationVisiter.mRoute;
        mVisit = gamificationVisiter.mVisit;
        mVisitState = gamificationVisiter.mVisitState;

        mFilterActivity = gamificationVisiter.mFilterActivity;
    }

    public static GamificationVisiter getInstance() {
        if (sInstance == null) {
            sInstance = new GamificationVisiter();
        }
        return sInstance;
    }

    /**
     * Clears only the staged attributes and the filter; mActivity is left as it is.
     */
    public void clean() {
        mOutlet = "";
        mRoute = "";
        mVisit = "";
        mVisitState = STATE_VISIT_NONE;

        mFilterActivity = null;
    }

    public void saveCurrentActivity(String activity) {
        mActivity = activity;
    }

    public void setFilterActivity(String filterActivity) {
        mFilterActivity = filterActivity;
    }

    /**
     * Only stages a value; getAttribute sees it after a saveLocation call copies it into the
     * current location.
     */
    public void putAttribute(String key, String val) {
        switch (key) {
            case OUTLET_ID:
                mOutlet = val;
                break;
            case ROUTE_ID:
                mRoute = val;
                break;
            case VISIT_ID:
                mVisit = val;
                break;
            case VISIT_STATE:
                mVisitState = val;
                break;
            default:
        }
    }

    /**
     * Reads from the stored current location; a null or empty value, or an unknown key, becomes
     * "0", so this never returns null.
     */
    public String getAttribute(String key) {
        String val = null;
        switch (key) {
            case OUTLET_ID:
                val = mCurrentLocation.mOutlet;
                break;
            case ROUTE_ID:
                val = mCurrentLocation.mRoute;
                break;
            case VISIT_ID:
                val = mCurrentLocation.mVisit;
                break;
            case VISIT_STATE:
                val = mCurrentLocation.mVisitState;
                break;
        }
        if (TextUtils.isEmpty(val))
            val = "0";
        return val;
    }

    public void setNotificationMode(int mode) {
        mMode = mode;
    }

    /**
     * Returns an empty string instead of null so saveLocation can call equals on it.
     */
    public String getCurrentActivity() {
        return mCurrentLocation.mActivity == null ? "" : mCurrentLocation.mActivity;
    }

    public VisiterState getPreviousLocation() {
        return mPrevVisit;
    }

    public VisiterState getCurrentLocation() {
        return mCurrentLocation;
    }

    /**
     * Goes on only if the pending activity differs from the stored one and the pending record
     * differs in activity, outlet, route or visit; visit state alone does not count. A null
     * pending activity against a stored null gives !"".equals(null), which is true, so it still
     * gets past the first check.
     */
    public void saveLocation() {
        if (!getCurrentActivity().equals(mActivity)) {
            if (!mCurrentLocation.equalsGamificationVisiter(this)) {
                // An exit is considered only when the previous visit has an activity; it is sent
                // if that visit was not already notified, differs from the pending record and
                // passes the filter, and a null current activity always passes.
                if (mPrevVisit.mActivity != null) {
                    boolean allowedActivity = TextUtils.isEmpty(mFilterActivity)
                            || mCurrentLocation.mActivity == null
                            || mFilterActivity.contains(mCurrentLocation.mActivity);
                    if (!mPrevNotifyState.equals(mPrevVisit) && !mPrevVisit.equalsGamificationVisiter(this) && allowedActivity) {
                        sendNotification(mPrevVisit, false);
                        // Remembers the notified visit so a later call with the same mPrevVisit
                        // sends no second exit.
                        mPrevNotifyState.saveState(mPrevVisit);
                    }
                }
                // A pending activity becomes the new current location; in mode 1 it also becomes
                // the previous visit, so the next change can report the exit from it.
                if (mActivity != null) {
                    // in mode 1 the previous visit is kept and entering is notified too
                    if (mMode == 1) {
                        mPrevVisit.saveState(this);
                    } else {
                        mPrevVisit.reset();
                        mPrevNotifyState.reset();
                    }
                    // Stored after the history update, so in mode 1 both snapshots hold the same
                    // new values.
                    mCurrentLocation.saveState(this);
                    boolean allowedActivity = TextUtils.isEmpty(mFilterActivity) || (mFilterActivity.contains(mActivity));
                    // The enter event is skipped when the last notified state already matches the
                    // pending record.
                    if ((mMode == 1) && !mPrevNotifyState.equalsGamificationVisiter(this) && allowedActivity) {
                        sendNotification(mCurrentLocation, true);
                    }
                } else if (!mAllowDeepTrack) {
                    mCurrentLocation.reset();
                }
            }
        }
        // Runs on every path, including when nothing changed, so attributes must be put again
        // before each saveLocation.
        clean();
    }

    /**
     * Broadcasts only for the two ordering screens; any other name, or null, sends nothing.
     */
    public void notifyOrderingChanges(String activity) {
        if (isAllowedActivity(activity)) {
            Intent intent = new Intent(ACTION_ORDERING_CHANGE);
            intent.putExtra(EXTRAS_ACTIVITY, activity);
            SalesWorksApplication.getContext().sendBroadcast(intent);
        }
    }

    private boolean isAllowedActivity(String activity) {
        return activity != null && (activity.equals(ETransportActivity.act_OrderingAssortment.getName()) || activity.equals(ETransportActivity.act_OrderingSummary.getName()));
    }

    /**
     * Both actions carry the activity name and the non-empty attributes; when the
     * B_SHOW_GAME_NOTIFICATIONS preference is on, a toast is shown before the broadcast.
     */
    private void sendNotification(VisiterState activity, boolean isEnter) {
        Intent intent = new Intent();
        intent.putExtra(EXTRAS_ACTIVITY, activity.mActivity);
        if (isEnter) {
            intent.setAction(ACTION_ACTIVITY_ENTER);
            fillExtras(activity, intent);
        } else {
            intent.setAction(ACTION_ACTIVITY_EXIT);
            fillExtras(activity, intent);
        }
        if (Preferences.getObj().B_SHOW_GAME_NOTIFICATIONS.get()) {
            Toast.makeText(SalesWorksApplication.getContext(), "Activity: " + activity.mActivity + " in: " + isEnter, Toast.LENGTH_LONG).show();
        }
        SalesWorksApplication.getContext().sendBroadcast(intent);
    }

    /**
     * Null or empty attributes are left out, so a receiver must treat a missing extra as not set.
     */
    private void fillExtras(VisiterState activity, Intent intent) {
        if (!TextUtils.isEmpty(activity.mOutlet))
            intent.putExtra(EXTRAS_OUTLET_ID, activity.mOutlet);
        if (!TextUtils.isEmpty(activity.mRoute))
            intent.putExtra(EXTRAS_ROUTE_ID, activity.mRoute);
        if (!TextUtils.isEmpty(activity.mVisit))
            intent.putExtra(EXTRAS_VISIT_ID, activity.mVisit);
        if (!TextUtils.isEmpty(activity.mVisitState))
            intent.putExtra(EXTRAS_VISIT_STATE, activity.mVisitState);
    }

    /**
     * Snapshot of one location; through its public setters callers can change the objects returned
     * by getPreviousLocation and getCurrentLocation directly.
     */
    public static class VisiterState {
        private String mOutlet;
        private String mRoute;
        private String mVisit;
        private String mVisitState;
        private String mActivity;

        private VisiterState(GamificationVisiter gamificationVisiter) {
            saveState(gamificationVisiter);
        }

        public void setActivity(String activity) {
            mActivity = activity;
        }
        public void setOutlet(String outlet) {
            mOutlet = outlet;
        }
        public void setRoute(String route) {
            mRoute = route;
        }
        public void setVisit(String visit) {
            mVisit = visit;
        }
        public void setVisitState(String visitState) {
            mVisitState = visitState;
        }

        public String getActivity() {
            return mActivity;
        }
        public String getOutlet() {
            return mOutlet;
        }
        public String getRoute() {
            return mRoute;
        }
        public String getVisit() {
            return mVisit;
        }
        public String getVisitState() {
            return mVisitState;
        }

        /**
         * Copies the pending fields of the visiter, including mActivity.
         */
        private void saveState(GamificationVisiter gamificationVisiter) {
            mOutlet = gamificationVisiter.mOutlet;
            mRoute = gamificationVisiter.mRoute;
            mVisit = gamificationVisiter.mVisit;
            mActivity = gamificationVisiter.mActivity;
            mVisitState = gamificationVisiter.mVisitState;
        }

        /**
         * Copies each field, so later changes to the source snapshot do not affect this one.
         */
        private void saveState(VisiterState gamificationVisiter) {
            this.mOutlet = gamificationVisiter.mOutlet;
            this.mRoute = gamificationVisiter.mRoute;
            this.mVisit = gamificationVisiter.mVisit;
            this.mActivity = gamificationVisiter.mActivity;
            this.mVisitState = gamificationVisiter.mVisitState;
        }

        /**
         * Sets the attributes to empty strings but the activity to null, so saveLocation's check
         * that the previous visit has an activity fails after a reset.
         */
        private void reset() {
            this.mRoute = "";
            this.mOutlet = "";
            this.mVisit = "";
            this.mVisitState = "";
            this.mActivity = null;
        }

        /**
         * Visit state is left out, so two snapshots that differ only in state compare equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof VisiterState)) return false;
            VisiterState that = (VisiterState) o;
            return Objects.equals(mActivity, that.mActivity) &&
                    Objects.equals(mOutlet, that.mOutlet) &&
                    Objects.equals(mRoute, that.mRoute) &&
                    Objects.equals(mVisit, that.mVisit);
        }

        /**
         * Same comparison as equals but against the pending fields of a visiter; a null visiter
         * gives false.
         */
        public boolean equalsGamificationVisiter(GamificationVisiter that) {
            return that != null &&
                    Objects.equals(that.mActivity, mActivity) &&
                    Objects.equals(that.mOutlet, mOutlet) &&
                    Objects.equals(that.mRoute, mRoute) &&
                    Objects.equals(that.mVisit, mVisit);
        }
    }
}
