// Replacement for the TapTap kit's ResponseParser (the kit is not served anywhere): turns the
// answer's data into T, or null when it cannot.
package com.taptap.sdk.kit.internal.http.hanlder

import kotlinx.serialization.json.JsonElement

class ResponseParser<T>(val parser: (JsonElement?) -> T?)
