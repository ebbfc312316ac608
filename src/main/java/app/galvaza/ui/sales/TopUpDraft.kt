package app.galvaza.ui.sales

/** The top-up fields a proposal sheet holds: the toggle, the payer, the typed
 *  amount, and the [suggestion] they were seeded from. */
data class TopUpDraft(
    val on: Boolean = false,
    val payer: String = "proposer",
    val amountText: String = "",
    val suggestion: TopUpSuggestion = TopUpSuggestion.Unknown,
) {
    /** The top-up this draft offers — null unless it's switched on, available,
     *  and the amount parses. */
    fun topUp(available: Boolean, currencyCode: String?): TopUp? =
        if (on && available) {
            // The currency comes from the caller, not the draft, and an unparsed, zero or
            // over-ceiling amount yields no top-up.
            parseAmount(amountText)?.let { TopUp(it, currencyCode, payer) }
        } else null

    /** Switched on and available, but the amount doesn't parse. */
    fun incomplete(available: Boolean): Boolean =
        on && available && parseAmount(amountText) == null

    companion object {
        /** Seed: an empty draft when unavailable; a suggested amount opens
         *  on with its payer and amount; anything else keeps the defaults. */
        fun forPair(available: Boolean, suggestion: TopUpSuggestion): TopUpDraft = when {
            // When unavailable, the suggestion is dropped too and the draft falls back to Unknown.
            !available -> TopUpDraft()
            // An Equal or Unknown suggestion keeps the toggle off but remembers the suggestion.
            suggestion !is TopUpSuggestion.Amount -> TopUpDraft(suggestion = suggestion)
            else -> TopUpDraft(
                on = true,
                payer = suggestion.topUp.payer,
                amountText = suggestion.topUp.amount.toString(),
                suggestion = suggestion,
            )
        }
    }
}
