// A small working replacement of the app's own backend (the calls of api/ApiClient.kt) and of its
// release feed (update/AppUpdate.kt), serving 127.0.0.1 only and keeping everything in memory.
package stubs.server

import app.galvaza.update.LatestRelease
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import kotlin.random.Random
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

/**
 * Start alone with `main(port)`, or in-process with [start]; then point the app at it with the
 * `app.galvaza.server` setting, e.g. `System.setProperty("app.galvaza.server", "http://127.0.0.1:$port")`.
 */
object StandInServer {
    /** Setting (a system property) with the versionCode the update feed offers. */
    const val VERSION_CODE_SETTING = "stubs.server.versionCode"

    /** The app's own versionCode (10): no update is offered until a run sets a newer one. */
    const val DEFAULT_VERSION_CODE = 10

    /** Setting with the lowest app version (X-App-Version) served; older apps get app_update_required. */
    const val MIN_APP_VERSION_SETTING = "stubs.server.minAppVersion"

    /** Setting with the e-mails (comma-separated) of suspended accounts, answered with account_banned. */
    const val BANNED_SETTING = "stubs.server.banned"

    /** Runs the server on the port given as the first argument (8080 without one) until stopped. */
    @JvmStatic
    fun main(args: Array<String>) {
        val port = start(args.firstOrNull()?.toInt() ?: 8080)
        println("Stand-in server on http://127.0.0.1:$port")
    }

    /**
     * Starts a server with no users on [port] (0 takes a free one) and returns the bound port.
     * The update feed offers [versionCode].
     */
    @JvmStatic
    @JvmOverloads
    fun start(
        port: Int = 0,
        versionCode: Int = DEFAULT_VERSION_CODE,
    ): Int {
        val backend = Backend()
        val feed = UpdateFeed(versionCode)
        val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        // Without an executor every request runs on the one dispatcher thread, so the in-memory
        // data needs no locks.
        server.createContext("/") { http ->
            try {
                respond(http, backend, feed)
            } finally {
                http.close()
            }
        }
        server.start()
        return server.address.port
    }

    private fun respond(http: HttpExchange, backend: Backend, feed: UpdateFeed) {
        val path = http.requestURI.rawPath
        val reply = try {
            if (path.startsWith("/android/")) {
                // Feed URLs are made from the address the client used, so they match its setting.
                feed.serve(path.removePrefix("/android/"), "http://" + http.requestHeaders.getFirst("Host"))
            } else {
                val call = Call(
                    path.split('/').filter { it.isNotEmpty() }.map { URLDecoder.decode(it, Charsets.UTF_8) },
                    query(http.requestURI.rawQuery),
                    http.requestBody.readBytes().decodeToString(),
                )
                if (older(http.requestHeaders.getFirst("X-App-Version"), System.getProperty(MIN_APP_VERSION_SETTING))) {
                    fail(426, "app_update_required")
                }
                Reply(200, backend.answer(http.requestMethod, call, http.requestHeaders.getFirst("Authorization")))
            }
        } catch (failure: Fail) {
            Reply(failure.status, """{"error":"${failure.code}"}""")
        } catch (_: SerializationException) {
            Reply(400, """{"error":"invalid_request"}""")
        } catch (_: IllegalArgumentException) {
            Reply(400, """{"error":"invalid_request"}""")
        }
        http.responseHeaders.add("Content-Type", reply.contentType)
        http.sendResponseHeaders(reply.status, reply.body.size.toLong())
        http.responseBody.write(reply.body)
    }

    /** Whether dotted [version] is below [minimum]; false while either is unknown. */
    private fun older(version: String?, minimum: String?): Boolean {
        if (version == null || minimum == null) return false
        val (a, b) = listOf(version, minimum).map { v -> v.split('.').map { it.toIntOrNull() ?: 0 } }
        return (0 until maxOf(a.size, b.size)).map { a.getOrElse(it) { 0 } - b.getOrElse(it) { 0 } }.firstOrNull { it != 0 }?.let { it < 0 } ?: false
    }

    private fun query(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate { pair ->
            val (key, value) = (pair.split('=', limit = 2) + "").take(2)
            URLDecoder.decode(key, Charsets.UTF_8) to URLDecoder.decode(value, Charsets.UTF_8)
        }
}

/** One request: the decoded path segments, query parameters and body, and its caller once known. */
class Call(val segments: List<String>, val query: Map<String, String>, val body: String) {
    val params = mutableMapOf<String, String>()
    var uid = ""
    var email: String? = null

    fun param(name: String): String = params.getValue(name)

    inline fun <reified T> body(): T = json.decodeFromString<T>(body)
}

/** An error reply `{"error": code}`, the shape ApiClient reads its server error code from. */
class Fail(val status: Int, val code: String) : Exception(code)

fun fail(status: Int, code: String): Nothing = throw Fail(status, code)

class Reply(val status: Int, val body: ByteArray, val contentType: String = "application/json") {
    constructor(status: Int, text: String) : this(status, text.toByteArray())
}

/** Leaves nulls out and tolerates unknown keys, as the client's own Json does. */
val json = Json {
    ignoreUnknownKeys = true
    explicitNulls = false
    encodeDefaults = true
}

/** The release feed; the [StandInServer.VERSION_CODE_SETTING] of the moment wins over [defaultCode]. */
class UpdateFeed(private val defaultCode: Int) {
    /** Each version's APK, made once (requests are served on the one dispatcher thread). */
    private val apks = mutableMapOf<Int, ByteArray>()

    fun serve(name: String, base: String): Reply {
        val versionCode = System.getProperty(StandInServer.VERSION_CODE_SETTING)?.toInt() ?: defaultCode
        val apkName = "playshare-$versionCode.apk"
        val apk = apks.getOrPut(versionCode) { Random(versionCode).nextBytes(96 * 1024) }
        return when (name) {
            "latest.json" -> Reply(
                200,
                json.encodeToString(
                    LatestRelease(
                        versionCode,
                        "1.$versionCode.0",
                        "$base/android/$apkName",
                        MessageDigest.getInstance("SHA-256").digest(apk).joinToString("") { "%02x".format(it) },
                    ),
                ),
            )
            apkName -> Reply(200, apk, "application/vnd.android.package-archive")
            else -> fail(404, "not_found")
        }
    }
}
