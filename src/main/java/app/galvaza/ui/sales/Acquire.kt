/*
 * Lists four ways of acquiring a game; nothing here chooses among them.
 */
package app.galvaza.ui.sales

enum class Acquire { PROPOSE, BUY, BUY_NOTHING_TO_OFFER, ASK }
