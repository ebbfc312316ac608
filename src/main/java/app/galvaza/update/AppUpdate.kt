package app.galvaza.update

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.provider.Settings
import androidx.core.content.FileProvider
import app.galvaza.api.ApiClient
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The app's self-update, website-distributed. Everything that isn't Android
 * plumbing lives here: manifest parsing with its trust checks, the
 * installed-version comparison, the 24h snooze gate, and the streaming download
 * with SHA-256 verification.
 *
 * Trust chain: the APK must resolve over HTTPS from the releases directory —
 * manifest, binary, and checksum all come from there — and its bytes must match
 * the manifest's SHA-256 before the installer ever sees them.
 */
object AppUpdate {
    /** The releases directory; the local server's when the [ApiClient.LOCAL_SERVER_SETTING] names one. */
    private val releases = ApiClient.localServer.trimEnd('/').ifEmpty { "https://galvaza.example" } + "/android/"

    val LATEST_URL = releases + "latest.json"

    /** An APK URL is only trusted while it stays under the releases directory. */
    private val APK_PREFIX = releases

    /** The system installer needs `application/vnd.android.package-archive`. */
    const val MIME_APK = "application/vnd.android.package-archive"

    /** The offer stays hidden for this long after a snooze. */
    const val SNOOZE_MILLIS = 24L * 60 * 60 * 1000

    /** Whether self-update is available in this build. */
    val enabled: Boolean
        get() = true

    /**
     * Parse `latest.json`. Null — meaning "show nothing" — unless the manifest is
     * well-formed, has a positive versionCode, and both the URL and the checksum
     * pass the sanity checks below.
     */
    fun parse(body: String): LatestRelease? {
        // Malformed JSON or missing fields throw here and become null, just like a failed check
        // below.
        val release = runCatching {
            ApiClient.json.decodeFromString<LatestRelease>(body)
        }.getOrNull() ?: return null
        return release.takeIf {
            // The prefix ends in a slash, so a different host or a sibling directory can't match.
            // Rejecting ".." stops a path from climbing back out of it.
            it.versionCode > 0 &&
                it.url.startsWith(APK_PREFIX) &&
                it.url.endsWith(".apk") &&
                ".." !in it.url &&
                Regex("^[0-9a-f]{64}$").matches(it.sha256)
        }
    }

    /**
     * Whether to offer [latest]: strictly newer than what's installed, and not
     * inside a snooze window.
     */
    fun shouldOffer(latest: LatestRelease?, installedCode: Int, snoozedUntil: Long, now: Long): Boolean =
        latest != null && latest.versionCode > installedCode && now >= snoozedUntil

    // ── snooze persistence ─────────────────────────────────────────────────

    private const val PREFS = "update"
    private const val SNOOZED_UNTIL = "snoozedUntil"

    /**
     * Zero means never snoozed, so any real clock value passes shouldOffer's snooze test.
     */
    fun snoozedUntil(context: Context): Long =
        prefs(context).getLong(SNOOZED_UNTIL, 0L)

    /** "Later" — hide the offer for a day (not per-version: a 0.2.1 immediately
     *  after a snoozed 0.2.0 just shows an absent button for the remainder). */
    fun snooze(context: Context, now: Long = System.currentTimeMillis()) {
        prefs(context).edit().putLong(SNOOZED_UNTIL, now + SNOOZE_MILLIS).apply()
    }

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    // ── network ────────────────────────────────────────────────────────────

    /** The latest manifest, or null for ANY failure — offline, 404, cert trouble,
     *  or a bad manifest stay indistinguishable and silent to the caller. */
    fun fetchLatest(http: OkHttpClient): LatestRelease? = runCatching {
        val request = Request.Builder().url(LATEST_URL).build()
        http.newCall(request).execute().use { response ->
            if (!response.isSuccessful) null else parse(response.body.string())
        }
    }.getOrNull()

    /**
     * Stream the manifest's APK into [dir], verifying the bytes against the
     * manifest's own SHA-256. Only a single fresh APK ever lives there: every
     * prior file is deleted first, verified or not.
     *
     * Throws on transport failure or a checksum mismatch (the file is deleted);
     * a thrown cancellation leaves cleanup to the next download.
     */
    suspend fun download(
        http: OkHttpClient,
        release: LatestRelease,
        dir: File,
        onProgress: (done: Long, total: Long) -> Unit,
    ): File {
        dir.mkdirs()
        // Clearing first means a leftover from an older version or an interrupted download can
        // never be handed to the installer. listFiles is null when the directory can't be listed,
        // and then nothing is deleted.
        dir.listFiles()?.forEach { it.delete() }
        val file = File(dir, "playshare-swap-${release.versionCode}.apk")
        val digest = MessageDigest.getInstance("SHA-256")

        http.newCall(Request.Builder().url(release.url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            val body = response.body
            // Passed straight to onProgress, so callers must treat a negative total as unknown
            // size rather than divide by it.
            val total = body.contentLength() // -1 when unknown
            body.byteStream().use { input ->
                file.outputStream().use { output ->
                    val buf = ByteArray(64 * 1024)
                    var done = 0L
                    while (true) {
                        // Checked once per 64 KiB chunk so cancellation stops the copy promptly.
                        // The partial file stays until the next download clears the directory.
                        currentCoroutineContext().ensureActive()
                        val read = input.read(buf)
                        if (read < 0) break
                        output.write(buf, 0, read)
                        digest.update(buf, 0, read)
                        done += read
                        onProgress(done, total)
                    }
                }
            }
        }

        // parse accepts only 64 lowercase hex characters, and hex emits lowercase too, so plain
        // equality works. The file is deleted before throwing, so a mismatched APK never survives.
        if (hex(digest.digest()) != release.sha256) {
            file.delete()
            throw IOException("checksum mismatch")
        }
        return file
    }

    /**
     * "%02x" on a negative Byte prints its unsigned value, for example -1 gives "ff" and 10 gives
     * "0a". A 32-byte SHA-256 therefore always yields 64 characters.
     */
    fun hex(bytes: ByteArray): String =
        bytes.joinToString("") { "%02x".format(it) }

    // ── installer handoff ──────────────────────────────────────────────────

    /** Private cache dir the downloaded APK goes into. */
    fun downloadDir(context: Context): File = File(context.cacheDir, "updates")

    /** False until the user grants "install unknown apps" to this app. */
    fun canInstall(context: Context): Boolean =
        context.packageManager.canRequestPackageInstalls()

    /** System settings page for granting the permission (`package:`-scoped, so
     *  it lands on this app's switch). */
    fun installPermissionIntent(context: Context): Intent =
        Intent(
            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
            Uri.parse("package:${context.packageName}"),
        )

    /** Hand the downloaded APK to the system installer via the provider URI.
     *  Needs [canInstall]; Android shows its own confirm dialog on this Intent. */
    fun installIntent(context: Context, apk: File): Intent {
        // getUriForFile throws IllegalArgumentException if apk lies outside the paths configured
        // for this provider authority.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.updates", apk)
        return Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, MIME_APK)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
}
