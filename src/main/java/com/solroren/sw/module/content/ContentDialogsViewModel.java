package com.solroren.sw.module.content;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Shared by ContentActivity and its pages: the activity asks for the send dialog of the photo
 * report when the user leaves, and the page that observes it shows it. Each request is shown
 * once, also across a recreation.
 */
public class ContentDialogsViewModel extends ViewModel {

    private final MutableLiveData<Boolean> mShowSendDialog = new MutableLiveData<>();

    public void showSendDialog() {
        mShowSendDialog.setValue(true);
    }

    public void observeShowSendDialog(LifecycleOwner owner, Runnable showDialog) {
        mShowSendDialog.observe(owner, show -> {
            if (Boolean.TRUE.equals(show)) {
                mShowSendDialog.setValue(false);
                showDialog.run();
            }
        });
    }
}
