package app.galvaza.ui.setup

import app.galvaza.api.City
import app.galvaza.api.CityOptions
import app.galvaza.api.ProfilePatch

/**
 * The city being chosen in the setup location step: either a [picked] city from the
 * offline list, or a city typed as [otherCity] within the country [otherCountry].
 * A typed name takes precedence over [picked].
 */
data class LocationChoice(
    val picked: City? = null,
    val otherCountry: String? = null,
    val otherCity: String = "",
) {
    /**
     * The [ProfilePatch.Location] this choice writes, or `null` while it is incomplete:
     * a typed city needs its country chosen and a valid name, a non-typed choice needs
     * a [picked] city, and the country must be one of [options]' countries.
     */
    fun toLocation(options: CityOptions): ProfilePatch.Location? {
        // Whitespace is collapsed the same way in typedNameInvalid, so both agree: "  new   york "
        // becomes "new york".
        val typed = otherCity.trim().replace(WHITESPACE, " ")
        val (countryCode, name) = if (typed.isNotEmpty()) {
            val country = otherCountry ?: return null
            // Only all-lowercase input is title-cased, so "rio de janeiro" becomes "Rio De
            // Janeiro" and "McAllen" stays as typed.
            country to capitalized(typed)
        } else {
            val city = picked ?: return null
            city.countryCode to city.name
        }
        // Only typed names are checked against the pattern; a picked city is trusted as listed.
        if (typed.isNotEmpty() && !isValidCityName(typed)) return null
        // A picked city whose country isn't in options also gives null; the stored code comes from
        // options, whatever case was given.
        val country = options.countries.find { it.code.equals(countryCode, ignoreCase = true) } ?: return null
        // The label reads like "Lyon, France".
        return ProfilePatch.Location(
            country.code,
            name,
            "$name, ${country.name}",
            country.currencyCode,
        )
    }

    /**
     * `true` once something has been typed as a city but it isn't a valid city name.
     */
    val typedNameInvalid: Boolean
        get() = otherCity.isNotBlank() && !isValidCityName(otherCity.trim().replace(WHITESPACE, " "))

    companion object {
        private const val MAX_CITY_LENGTH = 80
        // The first character must be a Latin letter. After that, marks, spaces, dots, both
        // apostrophe forms, parentheses and hyphens are allowed.
        private val LATIN_NAME = Regex("^\\p{IsLatin}[\\p{IsLatin}\\p{M} .'’()-]*$")
        private val WHITESPACE = Regex("\\s+")
        // Group 1 keeps the separator, so "saint-denis" becomes "Saint-Denis".
        private val WORD_START = Regex("(^|[\\s-])(\\p{L})")

        /**
         * Title-cases every word (after a space or hyphen) of an all-lowercase [name];
         * a name that already has any capitals is returned as typed.
         */
        fun capitalized(name: String): String =
            if (name != name.lowercase()) name
            else WORD_START.replace(name) { it.groupValues[1] + it.groupValues[2].uppercase() }

        /**
         * `true` if [name] has the shape of a city name: at most [MAX_CITY_LENGTH] characters,
         * starting with a Latin letter and otherwise only Latin letters, combining marks and
         * ordinary name punctuation.
         */
        fun isValidCityName(name: String): Boolean = name.length <= MAX_CITY_LENGTH &&
            name.matches(LATIN_NAME)
    }
}
