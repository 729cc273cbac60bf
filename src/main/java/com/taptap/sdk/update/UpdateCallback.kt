/*
 * Lets a caller of the update lookup receive either the decoded UpdateInfo or an error.
 */
package com.taptap.sdk.update

import com.taptap.sdk.update.bean.UpdateInfo

/**
 * Answers of TapUpdateApi.requestUpdateInfo, delivered on the main looper.
 */
interface UpdateCallback {
    fun onSuccess(updateInfo: UpdateInfo?)

    /** The throwable is null when the server answered, but without an update URI. */
    fun onError(throwable: Throwable?)
}
