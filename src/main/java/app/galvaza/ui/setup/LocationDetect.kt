/*
 * Detects the device's city once for the setup location step. detect needs coarse-location
 * permission, takes one current fix from the first enabled provider in providerOrder,
 * reverse-geocodes it to a single English-locale Address and returns the city name with an
 * upper-case country code. resolve wraps detect, turns any failure other than cancellation into
 * null and hands a result to detectedChoice. Both suspending waits resume only while their
 * coroutine is still active, and cancelling the coroutine cancels the pending location request.
 */
package app.galvaza.ui.setup

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.CancellationSignal

import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat

import app.galvaza.api.CityOptions

import java.util.Locale
import java.util.concurrent.CancellationException

import kotlin.coroutines.resume

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * One-shot city detection for the setup location step: the current location,
 * reverse-geocoded to a city name and an upper-case country code.
 */
object LocationDetect {
    fun isAvailable(): Boolean = Geocoder.isPresent()

    fun hasPermission(context: Context): Boolean = ContextCompat.checkSelfPermission(
        context,
        Manifest.permission.ACCESS_COARSE_LOCATION,
    ) == PackageManager.PERMISSION_GRANTED

    /**
     * Returns null at the first step that yields nothing. The name is the locality, or the
     * sub-admin area when the locality is null, and a blank name or country code also gives null.
     */
    suspend fun detect(context: Context): Pair<String, String>? {
        if (!hasPermission(context)) return null
        val location = currentLocation(context) ?: return null
        val address = reverseGeocode(context, location) ?: return null
        val name = (address.locality ?: address.subAdminArea)?.takeIf(String::isNotBlank) ?: return null
        val countryCode = address.countryCode?.takeIf(String::isNotBlank)?.uppercase() ?: return null
        return name to countryCode
    }

    /** The detected city as a choice among [options], or null when no location could be read. */
    suspend fun resolve(context: Context, options: CityOptions): LocationChoice? {
        val (name, countryCode) = try {
            detect(context)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        } ?: return null
        return detectedChoice(name, countryCode, options)
    }

    @SuppressLint("MissingPermission")
    private suspend fun currentLocation(context: Context): Location? {
        val manager = context.getSystemService(LocationManager::class.java) ?: return null
        // A provider whose isProviderEnabled throws counts as disabled, so the next one in the
        // order is tried.
        val provider = providers(context).firstOrNull { runCatching { manager.isProviderEnabled(it) }.getOrDefault(false) }
            ?: return null
        return suspendCancellableCoroutine { continuation ->
            val signal = CancellationSignal()
            // Cancelling the coroutine cancels the location request through this signal.
            continuation.invokeOnCancellation { signal.cancel() }
            LocationManagerCompat.getCurrentLocation(
                manager,
                provider,
                signal,
                ContextCompat.getMainExecutor(context),
            ) { location ->
                if (continuation.isActive) continuation.resume(location)
            }
        }
    }

    private fun providers(context: Context): List<String> = providerOrder(
        sdk = Build.VERSION.SDK_INT,
        precise = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION,
        ) == PackageManager.PERMISSION_GRANTED,
    )

    /**
     * From API 31 the fused provider leads whatever precise is. Below that, GPS follows network
     * only with fine permission: for example, sdk 30 with precise false gives just the network
     * provider.
     */
    fun providerOrder(sdk: Int, precise: Boolean): List<String> =
        if (sdk >= 31) listOf(LocationManager.FUSED_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER)
        else if (precise) listOf(LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER)
        else listOf(LocationManager.NETWORK_PROVIDER)

    private suspend fun reverseGeocode(context: Context, location: Location): Address? {
        val geocoder = Geocoder(context, Locale.ENGLISH)
        // API 33 and later use the callback form. Older levels call the blocking lookup on the IO
        // dispatcher and map any error to null.
        return if (Build.VERSION.SDK_INT >= 33) suspendCancellableCoroutine { continuation ->
            geocoder.getFromLocation(
                location.latitude,
                location.longitude,
                1,
                object : Geocoder.GeocodeListener {
                    override fun onGeocode(addresses: List<Address>) {
                        if (continuation.isActive) continuation.resume(addresses.firstOrNull())
                    }

                    override fun onError(errorMessage: String?) {
                        // A geocoder error resolves to null instead of throwing, the same as an
                        // empty address list.
                        if (continuation.isActive) continuation.resume(null)
                    }
                },
            )
        } else withContext(Dispatchers.IO) {
            @Suppress("DEPRECATION")
            runCatching { geocoder.getFromLocation(location.latitude, location.longitude, 1)?.firstOrNull() }
                .getOrNull()
        }
    }
}
