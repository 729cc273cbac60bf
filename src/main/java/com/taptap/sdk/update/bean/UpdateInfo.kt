/*
 * Holds the update URI as text for JSON and as an android Uri after prepare; updateUri stays null
 * until then and is left out of serialization.
 */
package com.taptap.sdk.update.bean

import android.net.Uri
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * The server's answer to get-uri-by-identifier: the URI that opens the app's update page.
 */
@Serializable
class UpdateInfo(val uri: String? = null) {
    /** [uri] parsed by [prepare]; what receivers open. */
    @Transient
    var updateUri: Uri? = null
        private set

    fun isValid(): Boolean = !uri.isNullOrBlank()

    fun prepare() {
        updateUri = Uri.parse(uri)
    }
}
