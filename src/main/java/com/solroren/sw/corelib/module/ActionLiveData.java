package com.solroren.sw.corelib.module;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

/**
 * LiveData for one-off actions (a click, a finished task). An observer gets only the actions done
 * after it subscribed, so a screen that observes again (after a rotation) does not repeat an
 * action it has already handled.
 */
public class ActionLiveData<T> extends MutableLiveData<T> {
    private int mVersion;
    private final Map<Observer<? super T>, Wrapper> mWrappers = new HashMap<>();

    /** Delivers the action now; call on the main thread. */
    public void doAction(T value) {
        setValue(value);
    }

    /** Delivers the action from any thread, through the main thread. */
    public void postAction(T value) {
        postValue(value);
    }

    @Override
    public void setValue(T value) {
        mVersion++;
        super.setValue(value);
    }

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        super.observe(owner, wrap(observer));
    }

    /** Observes the next action only: the observer is removed once it has got one. */
    public void observeAndRemoveObserver(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        observe(owner, new Observer<T>() {
            @Override
            public void onChanged(T value) {
                removeObserver(this);
                observer.onChanged(value);
            }
        });
    }

    @Override
    public void observeForever(@NonNull Observer<? super T> observer) {
        super.observeForever(wrap(observer));
    }

    @Override
    public void removeObserver(@NonNull Observer<? super T> observer) {
        // LiveData itself removes the wrapper when its owner is destroyed.
        if (observer instanceof ActionLiveData.Wrapper) {
            mWrappers.remove(((Wrapper) observer).mObserver);
            super.removeObserver(observer);
            return;
        }
        Wrapper wrapper = mWrappers.remove(observer);
        super.removeObserver(wrapper != null ? wrapper : observer);
    }

    private Wrapper wrap(Observer<? super T> observer) {
        Wrapper wrapper = mWrappers.get(observer);
        if (wrapper == null) {
            wrapper = new Wrapper(observer, mVersion);
            mWrappers.put(observer, wrapper);
        }
        return wrapper;
    }

    private class Wrapper implements Observer<T> {
        private final Observer<? super T> mObserver;
        private final int mSince;

        Wrapper(Observer<? super T> observer, int since) {
            mObserver = observer;
            mSince = since;
        }

        @Override
        public void onChanged(T value) {
            if (mVersion > mSince) {
                mObserver.onChanged(value);
            }
        }
    }
}
