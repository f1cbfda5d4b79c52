/*
 * Keeps work in a ViewModel, keyed per owner, that runs Runnables on one background thread and
 * queues UI actions to run on the main thread against the current fragment or activity. attach
 * gets or creates the instance from the owner's ViewModel provider and subscribes its observer
 * with the owner's lifecycle. It also stores a weak reference to the owner, so after recreation
 * the new owner is the one that receives queued actions. ui appends actions to a linked list under
 * the instance lock and posts a LiveData signal. The observer then drains the whole list in order.
 * onCleared drops the queue and shuts the executor down.
 */
package com.solroren.sw.corelib.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.solroren.sw.corelib.function.Action1;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BgExecutor<T> extends ViewModel {
    private ExecutorService backgroundThreadExecutor;
    /**
     * Used only as a signal, and the posted value is ignored. LiveData may merge several posts
     * into one delivery, which does no harm because each delivery drains every queued node.
     */
    private MutableLiveData<Object> onAction = new MutableLiveData<>();
    private final Observer<? super Object> observer;
    private WeakReference<T> paramReference;
    /**
     * Singly linked queue of pending UI actions: head is the oldest and last is the newest, and
     * both are null when the queue is empty. Guarded by the instance lock.
     */
    private ActionNode<T> head, last;

    public static <T extends Fragment> BgExecutor<T> attach(T fragment) {
        return attach(fragment, null);
    }

    public static <T extends Fragment> BgExecutor<T> attach(T fragment, String key) {
        // With no key, the owner's class name selects the instance. For example, key "orders"
        // becomes BgExecutor's canonical name followed by ":orders".
        if (key == null) key = fragment.getClass().getCanonicalName();
        key = BgExecutor.class.getCanonicalName() + ":" + key;

        BgExecutor<T> executor = ViewModelProviders.of(fragment).get(key, BgExecutor.class);
        // Observation follows the owner's lifecycle, so queued actions run only while the owner is
        // at least started, and the observer is removed when the owner is destroyed.
        executor.onAction.observe(fragment, executor.observer);

        // Written under the lock because runCallback reads it under the same lock.
        synchronized (executor) {
            executor.paramReference = new WeakReference<>(fragment);
        }

        return executor;
    }

    public static <T extends FragmentActivity> BgExecutor<T> attach(T activity) {
        return attach(activity, null);
    }

    public static <T extends FragmentActivity> BgExecutor<T> attach(T activity, String key) {
        if (key == null) key = activity.getClass().getCanonicalName();
        key = BgExecutor.class.getCanonicalName() + ":" + key;
        BgExecutor<T> executor = ViewModelProviders.of(activity).get(key, BgExecutor.class);
        executor.onAction.observe(activity, executor.observer);

        synchronized (executor) {
            executor.paramReference = new WeakReference<>(activity);
        }

        return executor;
    }

    public BgExecutor() {
        // Created once per instance, so every later attach passes the same observer object to
        // observe.
        observer = value -> BgExecutor.this.runCallback(value);
        backgroundThreadExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
    protected void onCleared() {
        synchronized (this) {
            head = null;
            last = null;
            paramReference.clear();
        }
        // Runnables already submitted still finish, but bg calls made after this point are
        // rejected by the executor.
        backgroundThreadExecutor.shutdown();
    }

    public void ui(Action1<T> action) {
        ui(false, action);
    }

    public void ui(boolean clearPrev, Action1<T> action) {
        synchronized (this) {
            ActionNode<T> an = new ActionNode<>(action);
            // clearPrev discards every action still queued. For example, queuing A and B and then
            // calling ui(true, C) leaves only C.
            if (clearPrev || last == null) {
                last = head = an;
            } else {
                last.next = an;
                last = an;
            }
        }
        // Posted outside the lock. postValue may be called from any thread, and it delivers to the
        // observer on the main thread.
        onAction.postValue(new Object());
    }

    public void sleep(int milis) {
        try {
            // Blocks the calling thread, so it belongs inside bg runnables. An interrupt ends the
            // sleep early and is only printed.
            Thread.sleep(milis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void bg(Runnable runnable) {
        // All runnables share a single thread, so they run one at a time in the order they were
        // submitted.
        backgroundThreadExecutor.execute(runnable);
    }

    private void runCallback(Object value) {
        T param;
        ActionNode<T> node;

        synchronized (this) {
            // The queue is taken and emptied in one locked step. Actions added while the loop
            // below runs wait for their own posted signal.
            param = paramReference.get();
            node = head;
            head = last = null;
        }

        // If the owner has already been collected, the actions just taken are dropped rather than
        // put back.
        if (param == null) {
            return;
        }

        while (node != null) {
            node.action.run(param);
            node = node.next;
        }
    }

    /**
     * One queued UI action; next links to the action queued after it.
     */
    private static class ActionNode<T> {
        private Action1<T> action;
        private ActionNode<T> next;

        private ActionNode(Action1<T> action) {
            this.action = action;
        }
    }
}
