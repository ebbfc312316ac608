package app.galvaza.api

/** Availability of a requested username. */
enum class UsernameAvailability { AVAILABLE, TAKEN, RESERVED, MALFORMED }
