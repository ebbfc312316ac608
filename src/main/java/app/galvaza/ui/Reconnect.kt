package app.galvaza.ui

/** What a reconnect should do for the current session state: retry a failed or unfinished load,
 *  refresh a ready session, or nothing. A closed set of three cases, so `when` over it can be
 *  exhaustive. */
enum class Reconnect { LOAD, REFRESH, NOTHING }
