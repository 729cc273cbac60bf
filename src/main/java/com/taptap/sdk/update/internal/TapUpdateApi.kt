/*
 * Fetches update information for an app from an HTTP endpoint and reports the outcome to an
 * UpdateCallback. getJson and postJson each build a request from TapHttpClient, add the query
 * parameters, attach a parser that decodes the response element with TapJson, and run the call
 * through HttpCallExecutor to get a Result. requestUpdateInfo launches a coroutine through
 * UpdateExtensions, calls getJson on a fixed path and hands every callback to
 * UpdateExtensions.dispatchCallback. A valid result is kept in cachedUpdateInfo, and later calls
 * deliver it without a new request.
 */
package com.taptap.sdk.update.internal

import com.taptap.sdk.kit.internal.KitLog
import com.taptap.sdk.kit.internal.http.call.HttpCall
import com.taptap.sdk.kit.internal.http.call.HttpCallExecutor
import com.taptap.sdk.kit.internal.http.hanlder.HttpResponseHandler
import com.taptap.sdk.kit.internal.http.hanlder.ResponseParser
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.update.UpdateCallback
import com.taptap.sdk.update.bean.UpdateInfo
import com.taptap.sdk.update.extension.UpdateExtensions
import kotlinx.coroutines.Job
import kotlinx.serialization.json.decodeFromJsonElement
import org.json.JSONObject

internal object TapUpdateApi {
    /**
     * Shared by all calls on this object; it is set only after a fetched result passes isValid and
     * is never cleared here.
     */
    private var cachedUpdateInfo: UpdateInfo? = null

    /**
     * The function is inline with a reified T so the concrete type reaches decodeFromJsonElement
     * at runtime.
     */
    suspend inline fun <reified T> getJson(
        path: String,
        queryMap: Map<String, String> = mutableMapOf()
    ): Result<T> {
        val request = TapHttpClient.instance.request(path)
        queryMap.forEach { (key, value) ->
            request.addParam(key, value)
        }
        val call = HttpCall(
            request,
            ResponseParser(
                parser = { element ->
                    element?.let {
                        // A decoding failure is logged and becomes null instead of being thrown;
                        // how a null parse turns into the Result is up to HttpCallExecutor.
                        try {
                            TapJson.json().decodeFromJsonElement<T?>(it)
                        } catch (e: Exception) {
                            KitLog.error("TapJson", throwable = e)
                            null
                        }
                    }
                }
            ),
            HttpResponseHandler(request.handler())
        )
        return HttpCallExecutor.execute(call)
    }

    suspend inline fun <reified T> postJson(
        path: String,
        queryMap: Map<String, String> = mutableMapOf(),
        body: String? = null,
    ): Result<T> {
        val request = TapHttpClient.instance.jsonRequest(path)
        queryMap.forEach { (key, value) ->
            request.addParam(key, value)
        }
        // The body must be a JSON object string, because the JSONObject constructor throws on
        // anything else before the call is built.
        body?.let { request.setBody(JSONObject(it)) }
        val call = HttpCall(
            request,
            ResponseParser(
                parser = { element ->
                    element?.let {
                        try {
                            TapJson.json().decodeFromJsonElement<T?>(it)
                        } catch (e: Exception) {
                            KitLog.error("TapJson", throwable = e)
                            null
                        }
                    }
                }
            ),
            HttpResponseHandler(request.handler())
        )
        return HttpCallExecutor.execute(call)
    }

    /**
     * With the default versionCode, the string "-1" is sent as taptap_version_code.
     */
    fun requestUpdateInfo(
        packageName: String,
        versionCode: Int = -1,
        callback: UpdateCallback? = null
    ): Job {
        return UpdateExtensions.launch {
            // A previously fetched result is delivered again without a new request
            if (cachedUpdateInfo != null) {
                UpdateExtensions.dispatchCallback {
                    // prepare() runs again on every cached delivery, not only after the first
                    // fetch.
                    cachedUpdateInfo?.prepare()
                    callback?.onSuccess(cachedUpdateInfo)
                }
                return@launch
            }
            val paramMap = mapOf(
                "identifier" to packageName,
                "taptap_version_code" to versionCode.toString(),
                "update_id" to UpdateIdProvider.getUpdateId()
            )
            getJson<UpdateInfo>("/app/v1/get-uri-by-identifier", paramMap)
                .onSuccess { result ->
                    UpdateExtensions.dispatchCallback {
                        if (result.isValid()) {
                            result.prepare()
                            cachedUpdateInfo = result
                            callback?.onSuccess(result)
                        } else {
                            // An invalid response reports onError with a null cause, while
                            // transport or parse failures below pass their throwable.
                            callback?.onError(null)
                        }
                    }
                }.onFailure {
                    UpdateExtensions.dispatchCallback {
                        callback?.onError(it)
                    }
                }
        }
    }
}
