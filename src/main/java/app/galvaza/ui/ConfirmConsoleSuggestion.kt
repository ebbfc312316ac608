/*
 * Suspends until ConsoleSuggestions.confirm finishes, returning its result.
 */
package app.galvaza.ui

import app.galvaza.data.ConsoleSuggestions

private suspend fun confirmConsoleSuggestion() = ConsoleSuggestions.confirm()
