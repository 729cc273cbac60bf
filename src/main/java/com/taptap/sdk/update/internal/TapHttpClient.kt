/*
 * Makes GET or POST requests for paths on a base URL that can be changed at run time.
 */
package com.taptap.sdk.update.internal

import com.taptap.sdk.kit.internal.http.TapHttpRequest

/**
 * Builds requests to the update server at [baseUrl].
 */
internal class TapHttpClient(
    /** The server's base URL, a setting: the SDK's set-up gives it, tests point it at a local server. */
    var baseUrl: String
) {
    /**
     * Plain concatenation, so a path must bring its own leading slash.
     */
    fun request(path: String) = TapHttpRequest(baseUrl + path, "GET")

    fun jsonRequest(path: String) = TapHttpRequest(baseUrl + path, "POST")

    companion object {
        val instance = TapHttpClient(System.getProperty("taptap.update.baseUrl", ""))
    }
}
