/*
 * Checks how WhatsNewManager picks the release notes to present from the marker in a version
 * store, and how WhatsNewRelease compares versions and picks a title. MemoryVersionStore keeps the
 * marker in memory, so each test reads lastSeen directly. Presenting moves the marker to the
 * running version, which is why a second releasesToPresent returns null.
 */
package app.galvaza.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class WhatsNewManagerTest {
    /**
     * Listed out of order, so the expected lists show the manager sorts numerically: 1.2.3 < 1.9 <
     * 1.10 < 2.0.
     */
    private val releases = listOf("1.2.3", "1.10", "1.9", "2.0").map { WhatsNewRelease(it, emptyList()) }

    private fun versions(list: List<WhatsNewRelease>?) = list?.map { it.version }

    @Test
    fun `an upgrade shows the releases up to the running version newest first, once`() {
        val store = MemoryVersionStore()
        val manager = WhatsNewManager(store, "1.10", releases)
        manager.recordLaunch(freshInstall = false)
        // 2.0 is newer than the running 1.10 and is left out; with no marker, every release up to
        // 1.10 shows.
        assertEquals(listOf("1.10", "1.9", "1.2.3"), versions(manager.releasesToPresent()))
        assertEquals("1.10", store.lastSeen)
        assertNull(manager.releasesToPresent())
        // A marker at a release leaves out that release and the older ones.
        assertEquals(listOf("1.10"), versions(WhatsNewManager(MemoryVersionStore("1.9"), "1.10", releases).releasesToPresent()))
    }

    @Test
    fun `a fresh install is seeded and shows nothing, an existing marker is kept`() {
        val fresh = WhatsNewManager(MemoryVersionStore(), "1.10", releases)
        // A fresh install seeds the marker at the running version, so nothing is pending.
        fresh.recordLaunch(freshInstall = true)
        assertNull(fresh.releasesToPresent())
        val store = MemoryVersionStore("1.2.3")
        WhatsNewManager(store, "1.10", releases).recordLaunch(freshInstall = true)
        assertEquals("1.2.3", store.lastSeen)
    }

    @Test
    fun `a visit opened from a link presents nothing and keeps the releases pending`() {
        val store = MemoryVersionStore("1.2.3")
        val manager = WhatsNewManager(store, "1.10", releases)
        // Suppresses presenting for this visit without moving the marker; once visitEnded lifts
        // it, the releases after 1.2.3 come back.
        manager.noteOpenedFromLink()
        assertNull(manager.releasesToPresent())
        assertEquals("1.2.3", store.lastSeen)
        manager.visitEnded()
        assertFalse(manager.suppressedThisVisit)
        assertEquals(listOf("1.10", "1.9"), versions(manager.releasesToPresent()))
    }

    @Test
    fun `versions compare by numeric segments and the title names a single running release`() {
        assertEquals(1, WhatsNewRelease.compare("1.10", "1.9"))
        assertEquals(0, WhatsNewRelease.compare("1.2.0", "1.2"))
        // The third segment 3-beta adds nothing over 1.2, and an empty string is older than 0.1.
        assertEquals(0, WhatsNewRelease.compare("1.2.3-beta", "1.2"))
        assertEquals(-1, WhatsNewRelease.compare("", "0.1"))
        // titleVersion gives a version only for a one-release list that compares equal to the
        // running version, as 1.9 against 1.9.0; a mismatch or several releases give null.
        assertEquals("1.9", WhatsNewRelease.titleVersion(releases.subList(2, 3), "1.9.0"))
        assertNull(WhatsNewRelease.titleVersion(releases.subList(2, 3), "1.10"))
        assertNull(WhatsNewRelease.titleVersion(releases, "1.9"))
        // The curated list holds only releases the app has reached.
        assertEquals(WhatsNewRelease.all, WhatsNewManager(MemoryVersionStore(), "1.2.7").getAllReleases())
    }
}
