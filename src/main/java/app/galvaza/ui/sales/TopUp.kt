package app.galvaza.ui.sales

/** A top-up of [amount] in [currencyCode], paid by [payer]
 *  (`"proposer"` or [PAYER_RECIPIENT]). */
data class TopUp(val amount: Int, val currencyCode: String?, val payer: String) {
    /**
     * Any payer other than "proposer" reads as false, not only PAYER_RECIPIENT.
     */
    val proposerPays: Boolean get() = payer == "proposer"

    companion object {
        const val PAYER_RECIPIENT: String = "recipient"
    }
}
