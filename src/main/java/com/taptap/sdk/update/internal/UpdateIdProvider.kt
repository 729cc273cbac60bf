/*
 * Gives one random UUID string, fixed until the process restarts.
 */
package com.taptap.sdk.update.internal

import java.util.UUID

/**
 * One random id for this process, sent with each update request.
 */
internal object UpdateIdProvider {
    private val updateId = UUID.randomUUID().toString()

    fun getUpdateId(): String = updateId
}
