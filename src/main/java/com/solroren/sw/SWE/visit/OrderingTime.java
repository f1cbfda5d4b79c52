/*
 * Measures, per order number, the seconds spent in ordering, and adds those totals into
 * tblOutletOrderH. Each order has two keys in a private SharedPreferences file:
 * "CurrentTime"+orderNo holds the accumulated seconds and "LastTimePoint"+orderNo holds the start
 * of the interval now running. onOrderingIn opens an interval, and onOrderingOut adds the elapsed
 * seconds to the total and drops the start point. writeOrderingTimeToDb closes the interval of
 * every order being edited, adds each positive total to the database and then wipes the file,
 * while onOrderingCancel wipes it without writing.
 */
package com.solroren.sw.SWE.visit;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.solroren.dbProviders.MainDbProvider;

public class OrderingTime{

    private static final String ORDERING_TIME_TAG = "OrderingTime";
    private static final String ORDERING_LAST_TIME = "CurrentTime";
    private static final String ORDERING_LAST_TIME_POINT = "LastTimePoint";
    private static final int MSEC_IN_SEC = 1000;

    private static final String sSQL_UPDATE = "UPDATE tblOutletOrderH "
            + "SET OrderingTime = %d + "
            + "ifnull((SELECT OrderingTime FROM tblOutletOrderH WHERE OrderNo = %d),0) "
            + "WHERE OrderNo = %d";

    private static final String sSQL_GET_EDIT_DOCS = "SELECT OrderNo FROM tblOutletOrderH WHERE Edit > 0";

    public static void onOrderingIn(Context context, long orderNo)
	{
		Log.i("TIME onOrderingIn ->", "---");
        SharedPreferences orderingPreferences = context.getSharedPreferences(ORDERING_TIME_TAG,
				Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = orderingPreferences.edit();
        // Despite the name, this holds epoch seconds, not milliseconds.
        long currentTimeInMillis = System.currentTimeMillis() / MSEC_IN_SEC;
		// A missing total (-1) means first entry, so the total starts at 0 and a start point is
		// stored. Otherwise a start point is written only if none exists, so a second In without
		// an Out keeps the earlier start.
		if (orderingPreferences.getLong(ORDERING_LAST_TIME + orderNo, -1) == -1)
		{
			preferencesEditor.putLong(ORDERING_LAST_TIME_POINT + orderNo, currentTimeInMillis);
			preferencesEditor.putLong(ORDERING_LAST_TIME + orderNo, 0);
        }
		// If we coming from background mode we should give last time point
		else if (orderingPreferences.getLong(ORDERING_LAST_TIME_POINT + orderNo, -1) == -1)
			preferencesEditor.putLong(ORDERING_LAST_TIME_POINT + orderNo, currentTimeInMillis);
		preferencesEditor.commit();
		Log.i("TIME onOrderingIn <-", "---");
	}

    public static void onOrderingOut(Context context, long orderNo)
	{
		Log.i("TIME onOrderingOut ->", "---");
        long currentTimeInMillis = System.currentTimeMillis() / MSEC_IN_SEC;
        SharedPreferences orderingPreferences = context.getSharedPreferences(ORDERING_TIME_TAG,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = orderingPreferences.edit();
        // A missing start point defaults to now, which adds zero. For example, start 1000, now
        // 1090 and stored total 30 gives a new total of 120.
        long currentFullOrderingTime = orderingPreferences.getLong(ORDERING_LAST_TIME + orderNo, 0);
        long currentTimeLong = orderingPreferences.getLong(ORDERING_LAST_TIME_POINT + orderNo, currentTimeInMillis);
        currentFullOrderingTime += (currentTimeInMillis - currentTimeLong);
		editor.putLong(ORDERING_LAST_TIME + orderNo, currentFullOrderingTime);
        editor.commit();

        //remove from last time point ordering
        editor.remove(ORDERING_LAST_TIME_POINT + orderNo).commit();
		Log.i("TIME onOrderingOut <-", "---");
	}

    public static void onOrderingCancel(Context context)
	{
        SharedPreferences orderingPreferences = context.getSharedPreferences(ORDERING_TIME_TAG,
				Context.MODE_PRIVATE);
        // Clears the timing of every order, not just one.
        orderingPreferences.edit().clear().commit();
	}

    public static void writeOrderingTimeToDb(Context context)
	{
        try(Cursor cursor = MainDbProvider.query(sSQL_GET_EDIT_DOCS))
		{
            SharedPreferences orderingPreferences = context.getSharedPreferences(
					ORDERING_TIME_TAG, Context.MODE_PRIVATE);

            if(cursor.moveToFirst())
			{
				do
				{
					long orderNo = cursor.getLong(0);
                    // Closes any open interval first, so the total read next includes the current
                    // session.
                    OrderingTime.onOrderingOut(context, orderNo);
                    int currentOrderingTime = (int) orderingPreferences.getLong(ORDERING_LAST_TIME
							+ orderNo, 0);

					// Orders with no accumulated seconds get no update.
					if (currentOrderingTime > 0)
					{

                        // Adds to the stored column, treating NULL as 0. For example, a stored 200
                        // plus 120 new seconds gives 320.
                        String sSQL = String.format(sSQL_UPDATE, currentOrderingTime, orderNo, orderNo);
                        MainDbProvider.execSQL(sSQL);
					}
				}
				while (cursor.moveToNext());
			}

			// Runs after the loop, so timing for orders not in an edited state is discarded too.
			orderingPreferences.edit().clear().commit();
		}
	}
}
