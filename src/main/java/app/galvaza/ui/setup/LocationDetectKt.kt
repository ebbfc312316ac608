/*
 * Turns a detected city and country code into a LocationChoice. It picks the offline list's city
 * when both match case-insensitively, and otherwise makes it a typed city.
 */
@file:JvmName("LocationDetectKt")

package app.galvaza.ui.setup

import app.galvaza.api.CityOptions

fun detectedChoice(city: String, countryCode: String, options: CityOptions): LocationChoice {
    val known = options.cities.find {
        it.countryCode.equals(countryCode, ignoreCase = true) && it.name.equals(city, ignoreCase = true)
    }
    return if (known != null) LocationChoice(picked = known)
    else LocationChoice(otherCountry = countryCode, otherCity = city)
}
