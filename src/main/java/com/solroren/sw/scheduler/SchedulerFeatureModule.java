/*
 * Supplies scheduler functions to other modules by string key. One key gives a function that
 * schedules reschedule work and returns its UUID; the other gives an action that cancels it.
 * Unknown keys return null, and the caller's type parameter decides the unchecked cast.
 */
package com.solroren.sw.scheduler;

import android.content.Context;

import androidx.annotation.NonNull;

import com.solroren.sw.scheduler.function.Action1;
import com.solroren.sw.scheduler.function.Function3;
import com.solroren.swe.modular_base.FeatureModule;

import java.util.Objects;
import java.util.UUID;

public class SchedulerFeatureModule implements FeatureModule {
    @SuppressWarnings("unchecked")
    @Override
    public <T> T get(String s) {
        if (Objects.equals(s, "SchedulerModule.ScheduleWork")) {
            return (T) provideRescheduleWorkFunction();
        }
        if (Objects.equals(s, "SchedulerModule.CancelWork")) {
            return (T) provideCancelWorkAction();
        }
        return null;
    }

    private Function3<Context, String, Integer, UUID> provideRescheduleWorkFunction() {
        // RescheduleWorker turns the integer network type into constraints before the work is
        // scheduled with the given tag.
        return (context, requestTag, networkType) -> RescheduleWorker.Facade.schedule(
                context,
                requestTag,
                RescheduleWorker.toWMConstraints(networkType)
        );
    }

    private Action1<Context> provideCancelWorkAction() {
        return RescheduleWorker.Facade::cancel;
    }

    @NonNull
    @Override
    public String getName() {
        return "SchedulerModule";
    }

    @Override
    public String[] getTags() {
        // Returns an empty array, never null.
        return new String[0];
    }
}
