package com.solroren.sw.module.questionnaire;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Activity-scoped channel between the questionnaire screen's dialogs and its activity: a dialog
 * posts a code (1 = the page data changed and must be reloaded), the activity handles it and
 * resets it to 0.
 */
public class QuestionnaireActivityViewModel extends ViewModel {

    private final MutableLiveData<Integer> mMessenger = new MutableLiveData<>(0);

    public MutableLiveData<Integer> getMessenger() {
        return mMessenger;
    }
}
