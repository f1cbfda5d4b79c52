package com.solroren.sw.supervisor;

import android.app.Activity;
import android.content.Intent;

import com.solroren.sw.SWE.utils.SweScreens;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens a test opens, closed after it as leaving them closes them: their observers of the
 * app's notifiers (which outlive a test) are removed with them. As a test's rule it also logs out
 * after the test.
 */
public final class OpenScreens extends ExternalResource {
    private final List<ActivityController<?>> mOpened = new ArrayList<>();

    public <A extends Activity> A start(Class<A> activity, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(activity, intent).setup();
        mOpened.add(controller);
        SweScreens.idle();
        return controller.get();
    }

    /** The screen the last tap started, opened with the intent the app built. */
    public <A extends Activity> A follow(Class<A> activity) {
        Intent next = SweScreens.nextStarted();
        if (next == null || next.getComponent() == null || !activity.getName().equals(next.getComponent().getClassName()))
            throw new AssertionError("expected " + activity.getName() + ", started " + next);
        return start(activity, next);
    }

    /**
     * Back on a screen from the one opened over it: stopped meanwhile, restarted, given that
     * screen's result (none when request is null) and resumed, in the order of a real return.
     */
    public void returnTo(Activity activity, Intent request, int resultCode, Intent data) {
        for (ActivityController<?> controller : mOpened)
            if (controller.get() == activity) {
                controller.pause().stop().restart();
                if (request != null)
                    Shadows.shadowOf(activity).receiveResult(request, resultCode, data);
                controller.resume();
                SweScreens.idle();
                return;
            }
        throw new AssertionError("not opened: " + activity);
    }

    public void closeAll() {
        for (int i = mOpened.size() - 1; i >= 0; i--)
            mOpened.get(i).pause().stop().destroy();
        mOpened.clear();
    }

    @Override
    protected void after() {
        closeAll();
        SweScreens.logOut();
    }
}
