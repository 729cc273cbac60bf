/*
 * Keeps one coroutine scope and one main-thread Handler for the whole process; launch returns the
 * Job so a caller can wait for it, as the tests do with join.
 */
package com.taptap.sdk.update.extension

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Work runs on a background coroutine scope; callbacks are posted to the main looper.
 */
object UpdateExtensions {
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope for the launches after it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val mainHandler = Handler(Looper.getMainLooper())

    fun launch(block: suspend CoroutineScope.() -> Unit): Job = scope.launch(block = block)

    fun dispatchCallback(block: () -> Unit) {
        mainHandler.post(block)
    }
}
