/*
 * Unit-tests the pure profile-link helpers: slug parsing and host acceptance, routing of intents,
 * language tagging of shared links, QR encode and decode round trips, and how a looked-up profile
 * becomes an outcome. The two helpers at the end build synthetic camera frames from
 * QrCodes.encode; ProfileCodeScreenTest reuses qrFrame to feed scans without a camera.
 */
package app.galvaza.ui.profilecode

import app.galvaza.api.ApiPublicProfile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ProfileLinksTest {
    private val host = ProfileLinks.OPEN_HOST

    @Test
    fun `a link gives its profile code only for one path part on an accepted https host`() {
        // Surrounding spaces and a trailing slash are dropped, and the slug comes back lowercased
        // with underscore as hyphen: Anna_K gives anna-k.
        assertEquals("anna-k", ProfileLinks.slugFromUrl(" https://$host/Anna_K/ "))
        // The host is matched case-insensitively against the given set, and the query string is
        // not part of the slug.
        assertEquals("anna", ProfileLinks.slugFromUrl("https://Site.Example/anna?lang=pt", setOf("site.example")))
        // Rejected: two path parts, an empty path, index.html, plain http, text that is no URL,
        // and an undecodable escape.
        listOf("https://$host/a/b", "https://$host/", "https://$host/index.html", "http://$host/anna", "not a link", "https://$host/%%")
            .forEach { assertNull(it, ProfileLinks.slugFromUrl(it)) }
        assertNull(ProfileLinks.slugFromUrl("https://other.example/anna", setOf(host)))
        // acceptedHosts gives the lowercased host of each link as a set, whatever the path.
        assertEquals(setOf("p.example", "web.example"), ProfileLinks.acceptedHosts("https://P.example/anna", "https://web.example/u/anna"))
    }

    @Test
    fun `a VIEW intent for the open host routes to the profile link screen`() {
        // A VIEW intent on the open host yields profileLink/ followed by the slug.
        assertEquals("profileLink/anna", ProfileLinks.routeForLink("android.intent.action.VIEW", "https://$host/anna"))
        assertNull(ProfileLinks.routeForLink("android.intent.action.SEND", "https://$host/anna"))
        assertNull(ProfileLinks.routeForLink("android.intent.action.VIEW", "https://other.example/anna"))
        assertNull(ProfileLinks.routeForLink("android.intent.action.VIEW", null))
    }

    @Test
    fun `a shared link carries the device language when the site has it`() {
        assertEquals("https://$host/anna?lang=pt", ProfileLinks.shared("https://$host/anna", "pt"))
        // The language code is lowercased: HY becomes hy.
        assertEquals("https://$host/anna?lang=hy", ProfileLinks.shared("https://$host/anna", "HY"))
        // An existing lang is removed from its place and the new one goes last, while the other
        // parameters keep their order.
        assertEquals("https://$host/anna?ref=qr&x=1&lang=ja", ProfileLinks.shared("https://$host/anna?ref=qr&lang=en&x=1", "ja"))
        assertEquals("https://$host/anna?lang=de", ProfileLinks.shared("https://$host/anna?lang=de", "de"))
    }

    @Test
    fun `a QR frame decodes back to the encoded link, a frame without one to null`() {
        val link = "https://$host/anna"
        val frame = qrFrame(link)
        assertEquals(link, frame.decode())
        // An all-white frame of the same geometry holds no code, so decode returns null.
        assertNull(Frame(ByteArray(frame.bytes.size) { -1 }, frame.stride, frame.size).decode())
        // A stride smaller than the width is not a usable plane, and decode answers null for it.
        assertNull(QrCodes.decode(frame.bytes, frame.size - 1, frame.size, frame.size))
    }

    @Test
    fun `a looked-up profile resolves to not found, own library or their page`() {
        val them = ApiPublicProfile(id = "u2")
        // No profile is NotFound, whatever the own id.
        assertEquals(ProfileLinkOutcome.NotFound, ProfileLinkOutcome.resolve(null, "u1", scanned = true))
        // A matching own id wins over the favourite flag.
        assertEquals(ProfileLinkOutcome.OwnLibrary, ProfileLinkOutcome.resolve(them.copy(isFavorite = true), "u2", scanned = true))
        // Without an own id, a found profile opens with the scanned flag kept.
        assertEquals(ProfileLinkOutcome.Profile("u2", true), ProfileLinkOutcome.resolve(them, null, scanned = true))
        assertEquals(ProfileLinkOutcome.Profile("u2", false), ProfileLinkOutcome.resolve(them, "u1", scanned = false))
        // A favourite, or a block in either direction, turns the flag off even for a scan.
        listOf(them.copy(isFavorite = true), them.copy(blockedMe = true), them.copy(blockedByMe = true))
            .forEach { assertEquals(ProfileLinkOutcome.Profile("u2", false), ProfileLinkOutcome.resolve(it, "u1", scanned = true)) }
    }
}

/** A camera luminance plane as the analyzer gets it: [size] square, rows padded to [stride]. */
internal class Frame(val bytes: ByteArray, val stride: Int, val size: Int) {
    /**
     * Reads the plane as a square, with width and height both size and rows stride bytes apart.
     */
    fun decode() = QrCodes.decode(bytes, stride, size, size)
}

/** A frame showing the QR code of [text]: four pixels per module inside a white quiet zone. */
internal fun qrFrame(text: String): Frame {
    val matrix = QrCodes.encode(text)
    // Module width plus four modules on each side, times four pixels: a 21-module code gives (21 +
    // 8) × 4 = 116 pixels.
    val size = (matrix.width + 8) * 4
    // Each row carries 16 padding bytes past the image, so decoding must honour stride rather than
    // width.
    val stride = size + 16
    // -1 is the byte 0xFF, white; dark modules are written as 0 below.
    val bytes = ByteArray(stride * size) { -1 }
    for (y in 0 until size) for (x in 0 until size) {
        // Pixel to module: x / 4 gives the cell, and minus 4 skips the quiet zone, so pixel 16
        // maps to module 0.
        val mx = x / 4 - 4
        val my = y / 4 - 4
        if (mx in 0 until matrix.width && my in 0 until matrix.height && matrix[mx, my]) bytes[y * stride + x] = 0
    }
    return Frame(bytes, stride, size)
}
