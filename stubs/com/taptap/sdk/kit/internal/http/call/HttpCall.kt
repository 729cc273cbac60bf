// Replacement for the TapTap kit's HttpCall (the kit is not served anywhere): a request with what
// handles its answer and what parses the answer's data.
package com.taptap.sdk.kit.internal.http.call

import com.taptap.sdk.kit.internal.http.TapHttpRequest
import com.taptap.sdk.kit.internal.http.hanlder.HttpResponseHandler
import com.taptap.sdk.kit.internal.http.hanlder.ResponseParser

class HttpCall<T>(
    val request: TapHttpRequest,
    val parser: ResponseParser<T>,
    val handler: HttpResponseHandler
)
