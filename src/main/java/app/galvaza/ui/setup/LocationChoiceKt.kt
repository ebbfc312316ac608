@file:JvmName("LocationChoiceKt")

package app.galvaza.ui.setup

/**
 * How long to wait after the last keystroke before looking up a typed city.
 */
const val TYPED_CITY_LOOKUP_DELAY_MS = 600L
