// Replacement for the TapTap kit's HttpResponseHandler (the kit is not served anywhere): sends the
// request and takes "data" out of an answer {"success":true,"data":{..}}.
package com.taptap.sdk.kit.internal.http.hanlder

import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonPrimitive
import java.io.IOException

class HttpResponseHandler(private val send: () -> Pair<Int, String>) {
    /** Throws with the server's answer when the status is not 2xx or success is not true. */
    fun handle(): JsonElement? {
        val (status, text) = send()
        val answer = runCatching { TapJson.json().parseToJsonElement(text) as? JsonObject }.getOrNull()
        if (status !in 200..299 || answer?.get("success")?.jsonPrimitive?.booleanOrNull != true) {
            throw IOException("HTTP $status: $text")
        }
        return answer["data"]
    }
}
