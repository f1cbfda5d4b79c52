package com.solroren.sw.module.content.photo_puzzle_content.photo_matrix

import android.app.Activity

import androidx.lifecycle.ViewModel

/**
 * State of the matrix screen shared by its fragments: the result code the screen returns, and
 * whether the user is sent back to the questionnaire.
 */
class MatrixState : ViewModel() {
    private var resultCode: Int = Activity.RESULT_OK
    private var showQuestionary: Boolean = false

    fun getActivityResultCode(): Int = resultCode

    fun setActivityResultCode(code: Int) {
        resultCode = code
    }

    fun setShowQuestionary(show: Boolean) {
        showQuestionary = show
    }
}
