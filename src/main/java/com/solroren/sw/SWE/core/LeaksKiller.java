/*
 * Detaches listeners, drawable callbacks and child views from a view tree so that the discarded
 * tree stops holding references. A dialog is reduced to its root view found by a fixed id, then
 * passed to killReferences(View). That method clears the view itself and, for a ViewGroup, walks
 * the children depth-first, clearing each one before emptying the group. Exceptions are printed
 * and swallowed, so teardown can stop partway but never throws to the caller. getView is a
 * separate helper that finds a window's root view.
 */
package com.solroren.sw.SWE.core;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;

import com.solroren.sw.SWE.R;

import org.apache.log4j.Logger;

public class LeaksKiller {

    private static final Logger LOG = Logger.getLogger(LeaksKiller.class);

    /**
     * Only static helpers; no instances are made.
     */
    private LeaksKiller() {
    }

    /**
     * Tries three sources in turn: the content view's root view, then the first child of the
     * content view, then the content view found through the decor view. Each fallback runs only
     * when the step before it produced null.
     */
    public static View getView(Window window) {

        View v = window.findViewById(android.R.id.content).getRootView();

        if (v == null) {
            ViewGroup contentView = window.findViewById(android.R.id.content);
            v = contentView.getChildAt(0);
        }

        if (v == null) {
            View decorView = window.getDecorView();
            v = decorView.findViewById(android.R.id.content);
        }

        return v;
    }

    /**
     * The dialog's layout must contain a view with R.id.base_dialog_id. If it does not, nothing is
     * cleared and only a debug line is logged.
     */
    public static void killReferences(Dialog dialog) {
        LOG.debug("killReferences(Dialog dialog) " + dialog.getClass() + " id: " + dialog.hashCode());
        View v = dialog.findViewById(R.id.base_dialog_id);
        if (v != null)
            killReferences(v);
        else
            LOG.debug("killReferences(Dialog dialog) : view == null");
    }

    public static void killReferences(View pV) {
        LOG.debug(pV.getClass().getName() + " killReferences() " + pV.hashCode());
        // Any exception from either step lands here, so a failure deep in the tree leaves the
        // remaining views uncleared.
        try {
            killViewReferences(pV);
            if (pV instanceof ViewGroup) {
                killViewGroupReferences((ViewGroup)pV);
            }

        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Works depth-first. Each child and its own children are cleared first. Children are visited
     * from last to first, so a child that removes itself does not shift those still to be visited.
     */
    private static void killViewGroupReferences(ViewGroup pViewGroup)
    {
        int childCount = pViewGroup.getChildCount();

        for (int index = childCount - 1; index >= 0; index--) {
            View childView = pViewGroup.getChildAt(index);

            killViewReferences(childView);

            if (childView instanceof ViewGroup) {
                killViewGroupReferences((ViewGroup)childView);
            }
        }

        try {
            // Runs only after every child has been cleared, so the detached children no longer
            // carry listeners or drawable callbacks.
            pViewGroup.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void killViewReferences(View pV) {
        // Each listener reset has its own try, so one failing reset does not skip the ones after
        // it.
        try {
            pV.setOnClickListener(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            pV.setOnCreateContextMenuListener(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            pV.setOnFocusChangeListener(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            pV.setOnKeyListener(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            pV.setOnLongClickListener(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            pV.setOnClickListener(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Setting the drawable callback to null stops the drawable from pointing back at this
        // view. The drawable steps and the WebView steps have no local try, so an exception here
        // reaches the caller's catch.
        Drawable d = pV.getBackground();
        if (d != null) {
            d.setCallback(null);
        }
        // For an ImageView, both the image drawable and the background are released, not only the
        // background callback.
        if (pV instanceof ImageView) {
            ImageView iv = (ImageView)pV;
            d = iv.getDrawable();
            if (d != null) {
                d.setCallback(null);
            }
            iv.setImageDrawable(null);
            iv.setBackgroundDrawable(null);
        }
        // The WebView is taken out of its parent before destroy().
        if (pV instanceof WebView) {
            ViewGroup parent = (ViewGroup)pV.getParent();
            if (parent != null) {
                parent.removeView(pV);
            }
            ((WebView)pV).removeAllViews();
            ((WebView)pV).destroy();
        }
    }

}
