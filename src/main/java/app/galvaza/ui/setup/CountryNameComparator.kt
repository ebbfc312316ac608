package app.galvaza.ui.setup

import app.galvaza.api.CityOptions

import java.util.Comparator
import java.util.Locale

/** Compares countries by their localised country name. */
private class CountryNameComparator(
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
