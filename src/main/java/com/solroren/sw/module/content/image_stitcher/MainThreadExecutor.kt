/*
 * Runs commands on the Android main thread by posting them to a Handler bound to the main Looper,
 * either immediately or after a delay.
 */
package com.solroren.sw.module.content.image_stitcher

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException

class MainThreadExecutor : Executor {
    private val handler: Handler = Handler(Looper.getMainLooper())

    override fun execute(command: Runnable) {
        // Handler.post returns false when the looper is quitting, so the command is rejected
        // rather than silently dropped.
        if (!handler.post(command)) {
            throw RejectedExecutionException("$handler is shutting down")
        }
    }

    fun executeDelayed(delayMillis: Long, command: Runnable) {
        if (!handler.postDelayed(command, delayMillis)) {
            throw RejectedExecutionException("$handler is shutting down")
        }
    }
}
