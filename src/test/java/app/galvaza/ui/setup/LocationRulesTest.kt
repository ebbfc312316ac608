/*
 * Unit-tests the location rules behind profile setup. It checks which typed city names pass and
 * how they are tidied. It also checks how a LocationChoice becomes a ProfilePatch.Location against
 * a fixed list of one city and two countries, how a detected city is matched, and which stats line
 * is chosen.
 */
package app.galvaza.ui.setup

import app.galvaza.api.City
import app.galvaza.api.CityOptions
import app.galvaza.api.CityStats
import app.galvaza.api.ProfilePatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class LocationRulesTest {
    private val lyon = City("fr-lyon", "FR", "Lyon")
    private val options = CityOptions(
        cities = listOf(lyon),
        countries = listOf(CityOptions.Country("FR", "France", "EUR"), CityOptions.Country("DE", "Germany", "EUR")),
    )

    @Test
    fun `typed city names are checked, collapsed and title-cased only when all lowercase`() {
        // Accented Latin letters, hyphens, apostrophes, spaces and brackets pass; Cyrillic, digits
        // and 81 characters fail.
        assertTrue(LocationChoice.isValidCityName("Saint-Étienne"))
        assertTrue(LocationChoice.isValidCityName("L'Haÿ-les-Roses (Val)"))
        assertFalse(LocationChoice.isValidCityName("Москва"))
        assertFalse(LocationChoice.isValidCityName("1st Town"))
        assertFalse(LocationChoice.isValidCityName("a".repeat(81)))
        // An all-lowercase name gets every word capitalised, after hyphens too, while mixed case
        // such as McAllen is kept.
        assertEquals("Saint-Denis Sur Mer", LocationChoice.capitalized("saint-denis sur mer"))
        assertEquals("McAllen", LocationChoice.capitalized("McAllen"))
        assertTrue(LocationChoice(otherCity = "Tōkyō 2").typedNameInvalid)
        // Extra spaces do not flag a name, and an empty choice is not flagged either.
        assertFalse(LocationChoice(otherCity = "  new   york ").typedNameInvalid)
        assertFalse(LocationChoice().typedNameInvalid)
    }

    @Test
    fun `a choice resolves to a location only when complete, a typed city winning over the picked one`() {
        // The label joins the city and the country name, and the currency comes from the country
        // entry.
        assertEquals(ProfilePatch.Location("FR", "Lyon", "Lyon, France", "EUR"), LocationChoice(picked = lyon).toLocation(options))
        assertEquals(
            ProfilePatch.Location("DE", "Bad Homburg", "Bad Homburg, Germany", "EUR"),
            LocationChoice(picked = lyon, otherCountry = "de", otherCity = "  bad   homburg ").toLocation(options),
        )
        assertNull(LocationChoice().toLocation(options))
        // A typed city without a country, an invalid typed name, or a picked city whose country is
        // not in the options each give null.
        assertNull(LocationChoice(otherCity = "Bremen").toLocation(options))
        assertNull(LocationChoice(otherCountry = "DE", otherCity = "Bremen 2").toLocation(options))
        assertNull(LocationChoice(picked = City("us-nyc", "US", "New York")).toLocation(options))
        // A detected city is picked from the list when listed, typed otherwise.
        assertEquals(LocationChoice(picked = lyon), detectedChoice("LYON", "fr", options))
        assertEquals(LocationChoice(otherCountry = "DE", otherCity = "Bremen"), detectedChoice("Bremen", "DE", options))
        // The stats hint invites to be first while either count is zero.
        assertEquals(CityStatsLine.BeFirst("Lyon"), CityStatsLine.of("Lyon", CityStats(3, 0)))
        assertEquals(CityStatsLine.Active("Lyon", 3, 1), CityStatsLine.of("Lyon", CityStats(3, 1)))
    }
}
