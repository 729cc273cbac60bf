// Replacement for the TapTap kit's HTTP request (the kit is not served anywhere): a GET with
// URL-encoded query parameters, or a POST whose body is a JSON object, over HttpURLConnection.
package com.taptap.sdk.kit.internal.http

import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

class TapHttpRequest(private val url: String, private val method: String) {
    private val params = LinkedHashMap<String, String>()
    private var body: JSONObject? = null

    fun addParam(key: String, value: String) {
        params[key] = value
    }

    fun setBody(body: JSONObject) {
        this.body = body
    }

    /** Sends the request when called, giving the answer's status and text. */
    fun handler(): () -> Pair<Int, String> = ::send

    private fun send(): Pair<Int, String> {
        val query = params.entries.joinToString("&") {
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
        }
        val connection = URL(if (query.isEmpty()) url else "$url?$query").openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            body?.let {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { out -> out.write(it.toString().toByteArray()) }
            }
            val status = connection.responseCode
            val stream = if (status in 200..299) connection.inputStream else connection.errorStream
            return status to (stream?.bufferedReader()?.use { it.readText() } ?: "")
        } finally {
            connection.disconnect()
        }
    }
}
