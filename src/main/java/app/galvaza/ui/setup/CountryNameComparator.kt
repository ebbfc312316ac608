package app.galvaza.ui.setup

import app.galvaza.api.CityOptions

import java.util.Comparator
import java.util.Locale

/** Compares countries by their localised country name. */
internal class CountryNameComparator(
    private val language: Locale,
) : Comparator<CityOptions.Country> {
    /**
     * Orders by the names' natural String order, which is case-sensitive rather than a
     * locale-aware collation.
     */
    override fun compare(
        a: CityOptions.Country,
        b: CityOptions.Country,
    ): Int = compareValues(countryName(language, a.code), countryName(language, b.code))
}

/** Country name in [language], falling back to the code. */
internal fun countryName(language: Locale, code: String): String =
    Locale("", code).getDisplayCountry(language).ifEmpty { code }
