/*
 * Robolectric tests run TapUpdateApi against a loopback HTTP server whose status and body each
 * test sets through fields; the server records each raw query and request body. request() waits
 * for the lookup's job, then idles the main looper, where the callbacks are posted, before
 * anything is asserted. The cached update info is a static field of TapUpdateApi, cleared by
 * reflection before each test so no answer carries over.
 */
package com.taptap.sdk.update.internal

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import com.taptap.sdk.update.UpdateCallback
import com.taptap.sdk.update.bean.UpdateInfo
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.Serializable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.net.InetSocketAddress

@Serializable
class Score(val name: String, val score: Int)

@RunWith(RobolectricTestRunner::class)
class TapUpdateApiTest {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val queries = mutableListOf<String?>()
    private var status = 200
    private var answer = ""
    private var received = ""

    private class Answers : UpdateCallback {
        val infos = mutableListOf<UpdateInfo?>()
        val errors = mutableListOf<Throwable?>()
        override fun onSuccess(updateInfo: UpdateInfo?) { infos += updateInfo }
        override fun onError(throwable: Throwable?) { errors += throwable }
    }

    @Before
    fun start() {
        // The one context at / takes every path; rawQuery is null when the URL has none.
        server.createContext("/") { exchange ->
            queries += exchange.requestURI.rawQuery
            received = exchange.requestBody.bufferedReader().readText()
            val body = answer.toByteArray()
            exchange.sendResponseHeaders(status, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        TapHttpClient.instance.baseUrl = "http://${server.address.hostString}:${server.address.port}"
        TapUpdateApi::class.java.getDeclaredField("cachedUpdateInfo").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun stop() = server.stop(0)

    private fun request(): Answers {
        val answers = Answers()
        runBlocking { TapUpdateApi.requestUpdateInfo("com.cjdms.csf.muzi", 3, answers).join() }
        shadowOf(Looper.getMainLooper()).idle()
        return answers
    }

    /** A valid answer is prepared and cached; the next call asks no server. */
    @Test
    fun validAnswerIsPreparedAndCached() {
        // The extra key is not in UpdateInfo, so this decodes only if unknown keys are ignored.
        answer = """{"success":true,"data":{"uri":"https://example.test/app/7?from=update","extra":1}}"""
        val first = request()
        assertEquals(
            "identifier=com.cjdms.csf.muzi&taptap_version_code=3&update_id=" + UpdateIdProvider.getUpdateId(),
            queries.single()
        )
        // updateUri is set only by prepare, so a parsed path shows prepare ran.
        assertEquals("/app/7", first.infos.single()!!.updateUri!!.path)

        val second = request()
        // Still one query: the second answer came from the cache.
        assertEquals(1, queries.size)
        assertEquals("update", second.infos.single()!!.updateUri!!.getQueryParameter("from"))
    }

    /** An answer without a URI gives onError(null); a failed answer gives its throwable. */
    @Test
    fun invalidAndFailedAnswersReachOnError() {
        answer = """{"success":true,"data":{}}"""
        // data {} gives uri null, which is invalid, so onError gets null.
        assertNull(request().errors.single())

        answer = """{"success":false,"data":{"msg":"unknown app"}}"""
        assertTrue(request().errors.single()!!.message!!.contains("unknown app"))

        status = 500
        answer = "down"
        assertTrue(request().errors.single()!!.message!!.contains("HTTP 500"))
        // Three queries: a failed or invalid answer is not cached.
        assertEquals(3, queries.size)
    }

    /** POST sends the JSON body; GET sends query parameters; answers decode to T. */
    @Test
    fun jsonCallsSendAndDecode() = runBlocking {
        answer = """{"success":true,"data":{"name":"Ann","score":9}}"""
        val posted = TapUpdateApi.postJson<Score>("/score", body = """{"name":"Ann"}""").getOrThrow()
        assertEquals("""{"name":"Ann"}""", received)
        assertEquals(9, posted.score)

        val fetched = TapUpdateApi.getJson<Score>("/score", mapOf("q" to "a b&c")).getOrThrow()
        // Form encoding turns the space into + and & into %26, so a b&c arrives as a+b%26c.
        assertEquals("q=a+b%26c", queries.last())
        assertEquals("Ann", fetched.name)

        answer = """{"success":true,"data":{"name":"Ann"}}"""
        // The missing score comes back as a failed Result, not an exception.
        assertTrue(TapUpdateApi.getJson<Score>("/score").isFailure)
    }
}
