/*
 * Serializable record of an available release: version, download location and its expected SHA-256
 * digest.
 */
package app.galvaza.update

import kotlinx.serialization.Serializable

@Serializable
data class LatestRelease(
    val versionCode: Int,
    val versionName: String,
    val url: String,
    val sha256: String,
)
