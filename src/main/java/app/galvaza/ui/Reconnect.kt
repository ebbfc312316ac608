package app.galvaza.ui

/**
 * A closed set of three cases, so `when` over it can be exhaustive.
 */
enum class Reconnect { LOAD, REFRESH, NOTHING }
