package app.galvaza.ui.setup

import android.content.Context

import androidx.compose.runtime.MutableState

import app.galvaza.api.CityOptions

import java.util.concurrent.CancellationException

/**
 * Detects the player's location and selects the matching city; marks the detection as failed
 * when no location could be read.
 */
private suspend fun detectMyLocation(
    context: Context,
    busy: MutableState<Boolean>,
    failed: MutableState<Boolean>,
    options: CityOptions,
    onCitySelect: (LocationChoice) -> Unit,
) {
    val reading = try {
        LocationDetect.detect(context)
    } catch (e: CancellationException) {
        // Rethrown so cancellation stops the caller instead of counting as a failed detection.
        throw e
    } catch (e: Exception) {
        null
    }
    // Cleared on both outcomes, before failure or selection is reported.
    busy.value = false
    if (reading == null) {
        failed.value = true
        return
    }
    onCitySelect(detectedChoice(reading.first, reading.second, options))
}
