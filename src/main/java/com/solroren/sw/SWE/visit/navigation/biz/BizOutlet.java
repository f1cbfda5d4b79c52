/*
 * Reads the activities available at an outlet from a cursor into name and visibility pairs;
 * try-with-resources closes the cursor even if reading fails.
 */
package com.solroren.sw.SWE.visit.navigation.biz;

import android.database.Cursor;

import com.solroren.sw.SWE.visit.navigation.biz.db.DbBizOutlet;

import java.util.ArrayList;

public class BizOutlet
{
    public static class Activity
    {
        public final String name;
        public final boolean visibility;

        public Activity(String name, boolean visibility)
        {
            this.name = name;
            this.visibility = visibility;
        }
    }

    public static ArrayList<Activity> getActivities(long olId)
    {
        try (Cursor c = DbBizOutlet.getAvailableActivities(olId))
        {
            ArrayList<Activity> activities = new ArrayList<>(c.getCount());
            while (c.moveToNext())
            {
                boolean visibility = false;
                // Only the value 1 in the second column marks an activity as visible; any other
                // value, including 0, leaves it hidden.
                if (c.getInt(1) == 1)
                {
                    visibility = true;
                }
                // Column 0 holds the activity name that BizNavigator matches against its table
                // keys.
                activities.add(new Activity(c.getString(0), visibility));
            }
            return activities;
        }
    }
}
