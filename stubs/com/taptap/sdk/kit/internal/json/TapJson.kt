// Replacement for the TapTap kit's TapJson (the kit is not served anywhere): the shared Json
// configuration, which skips fields that a class does not declare.
package com.taptap.sdk.kit.internal.json

import kotlinx.serialization.json.Json

object TapJson {
    private val json = Json { ignoreUnknownKeys = true }

    fun json(): Json = json
}
