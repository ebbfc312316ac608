/*
 * Unit tests for the pure rules in AppUpdate: parse accepts or refuses an update manifest, and
 * shouldOffer decides whether a parsed release is offered. Each manifest case changes one field of
 * a valid default, so a null result points at that field.
 */
package app.galvaza.update

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class AppUpdateRulesTest {
    /**
     * The releases directory is the manifest URL with its file name dropped, so every accepted APK
     * URL must start with it.
     */
    private val dir = AppUpdate.LATEST_URL.removeSuffix("latest.json")
    /**
     * 64 lowercase hex characters, the length of a SHA-256 digest written in hex.
     */
    private val sha = "0123456789abcdef".repeat(4)

    private fun manifest(url: String = dir + "app-11.apk", sha256: String = sha, code: Int = 11) =
        """{"versionCode":$code,"versionName":"1.3.0","url":"$url","sha256":"$sha256","notes":"x"}"""

    @Test
    fun `a manifest is trusted only with a positive version, an apk under the releases directory and a hex checksum`() {
        assertEquals(LatestRelease(11, "1.3.0", dir + "app-11.apk", sha), AppUpdate.parse(manifest()))
        // Subfolders under the directory are allowed.
        assertNotNull(AppUpdate.parse(manifest(url = dir + "old/app.apk")))
        assertNull(AppUpdate.parse(manifest(code = 0)))
        assertNull(AppUpdate.parse(manifest(url = "https://elsewhere.example/android/app.apk")))
        // A sibling directory whose name merely starts with the same text is refused.
        assertNull(AppUpdate.parse(manifest(url = dir.trimEnd('/') + "-beta/app.apk")))
        // A path that climbs out of the directory is refused even though the string starts with
        // it.
        assertNull(AppUpdate.parse(manifest(url = dir + "../app.apk")))
        assertNull(AppUpdate.parse(manifest(url = dir + "app.zip")))
        // Only lowercase hex is accepted, and only at full length (63 characters fails).
        assertNull(AppUpdate.parse(manifest(sha256 = sha.uppercase())))
        assertNull(AppUpdate.parse(manifest(sha256 = sha.drop(1))))
        assertNull(AppUpdate.parse("""{"versionCode":11}"""))
        assertNull(AppUpdate.parse("not json"))
    }

    @Test
    fun `only a newer release outside the snooze window is offered`() {
        val release = LatestRelease(11, "1.3.0", dir + "app.apk", sha)
        assertTrue(AppUpdate.shouldOffer(release, 10, snoozedUntil = 0, now = 5))
        // The snooze ends at snoozedUntil itself: equal to now counts as expired.
        assertTrue(AppUpdate.shouldOffer(release, 10, snoozedUntil = 5, now = 5))
        // Only a strictly higher versionCode is offered; equal is not.
        assertFalse(AppUpdate.shouldOffer(release, 11, snoozedUntil = 0, now = 5))
        assertFalse(AppUpdate.shouldOffer(release, 10, snoozedUntil = 6, now = 5))
        assertFalse(AppUpdate.shouldOffer(null, 10, snoozedUntil = 0, now = 5))
    }
}
