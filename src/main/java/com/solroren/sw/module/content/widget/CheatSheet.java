package com.solroren.sw.module.content.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.widget.Toast;

/**
 * Long-press helper that shows a short toast with a view's description, placed just above or below
 * the view.
 */
public class CheatSheet
{

    /**
     * The toast's real height is unknown before it is shown, so placement uses this 48dp estimate.
     */
    private static final int ESTIMATED_TOAST_HEIGHT_DIPS = 48;

    /**
     * Initialize the cheat for a {@link View} that has a non-empty
     * {@link View#setContentDescription(CharSequence)}.
     */
    public static void setup(final View view)
    {
        // Replaces any long-click listener already set on the view.
        view.setOnLongClickListener(new OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                return showCheatSheet(v, v.getContentDescription());
            }
        });
    }

    /**
     * Initialize the cheat for a {@link View} using a string resource.
     */
    public static void setup(final View view, final int id)
    {
        view.setOnLongClickListener(new OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                // The string is resolved on each long press, so current resources apply.
                Context context = view.getContext();
                CharSequence message = context.getString(id);
                return showCheatSheet(v, message);
            }
        });
    }

    /**
     * Initialize the cheat for a view
     */
    public static void setup(final View view, final CharSequence message)
    {
        view.setOnLongClickListener(new OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                return showCheatSheet(v, message);
            }
        });
    }

    /**
     * Stop showing the cheat for a {@link View}.
     */
    public static void remove(View view)
    {
        view.setOnLongClickListener(null);
    }

    private static boolean showCheatSheet(View view, CharSequence message)
    {
        // Returning false leaves the long click unconsumed, so other long-press handling still
        // runs.
        if (TextUtils.isEmpty(message))
        {
            return false;
        }

        final int[] screenPos = new int[2]; // origin is device display
        final Rect displayFrame = new Rect(); // includes decorations (e.g.
                                              // status bar)
        view.getLocationOnScreen(screenPos);
        view.getWindowVisibleDisplayFrame(displayFrame);

        final Context context = view.getContext();
        final int viewWidth = view.getWidth();
        final int viewHeight = view.getHeight();
        // Example: view at x=100 and 200 px wide, on a 1080 px screen. Center is 200, so the
        // horizontal offset from screen center is 200 - 540 = -340.
        final int viewCenterX = screenPos[0] + viewWidth / 2;
        final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Example: 48dp at density 2.0 gives 96 px.
        final int estimatedToastHeight = (int) (ESTIMATED_TOAST_HEIGHT_DIPS * context
                .getResources().getDisplayMetrics().density);

        Toast cheatSheet = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        // Below is used only when the view's top is closer to the screen top than one toast
        // height.
        boolean showBelow = screenPos[1] < estimatedToastHeight;
        if (showBelow)
        {
            // Show below
            // Offsets are after decorations (e.g. status bar) are factored in
            cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                    viewCenterX - screenWidth / 2,
                    screenPos[1] - displayFrame.top + viewHeight);
        }
        else
        {
            // Show above
            // Offsets are after decorations (e.g. status bar) are factored in
            cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                    viewCenterX - screenWidth / 2, screenPos[1] - displayFrame.top
                            - estimatedToastHeight);
        }
        cheatSheet.show();
        return true;
    }
}
