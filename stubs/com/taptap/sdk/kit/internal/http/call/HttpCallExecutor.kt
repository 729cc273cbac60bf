// Replacement for the TapTap kit's HttpCallExecutor (the kit is not served anywhere): runs a call
// on the IO dispatcher; a failed answer or data the parser cannot read is a failure.
package com.taptap.sdk.kit.internal.http.call

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException

object HttpCallExecutor {
    suspend fun <T> execute(call: HttpCall<T>): Result<T> = withContext(Dispatchers.IO) {
        runCatching {
            val data = call.handler.handle()
            call.parser.parser(data) ?: throw IOException("unreadable data: $data")
        }
    }
}
