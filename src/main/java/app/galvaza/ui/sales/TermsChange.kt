package app.galvaza.ui.sales

import app.galvaza.api.ShareOffer

/**
 * What committing a pending offer edit amounts to, derived from the
 * current offer.
 */
sealed interface TermsChange {
    /** Save [offer] as is. */
    data class Save(val offer: ShareOffer) : TermsChange

    /** Need a price: [target] is the sale type to set once it's entered,
     *  [prefill] the current price to edit (null when there is none). */
    data class AskPrice(val target: String, val prefill: Int?) : TermsChange

    /** The switch to a sale needs a currency, which requires the location. */
    data object NeedsLocation : TermsChange

    /** Nothing to commit. */
    data object Unchanged : TermsChange
}
