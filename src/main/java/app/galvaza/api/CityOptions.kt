/*
 * Serializable lists of cities and countries to choose from; fromDevice fills only the countries,
 * built from the JVM's ISO region codes, and leaves cities empty.
 */
package app.galvaza.api

import java.util.Currency
import java.util.Locale
import kotlinx.serialization.Serializable

@Serializable
data class CityOptions(
    val cities: List<City> = emptyList(),
    val countries: List<Country> = emptyList(),
) {
    @Serializable
    data class Country(
        val code: String,
        val name: String,
        val currencyCode: String,
    )

    companion object {
        fun fromDevice(): CityOptions {
            val countries = Locale.getISOCountries().mapNotNull { code ->
                val currency = runCatching {
                    Currency.getInstance(Locale.Builder().setRegion(code).build())
                }.getOrNull() ?: return@mapNotNull null
                Country(
                    code = code,
                    name = Locale.Builder().setRegion(code).build().getDisplayCountry(Locale.ENGLISH),
                    currencyCode = currency.currencyCode,
                )
            }

            return CityOptions(
                countries = countries,
            )
        }
    }
}
