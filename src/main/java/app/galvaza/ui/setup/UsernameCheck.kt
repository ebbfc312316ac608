package app.galvaza.ui.setup

/** States of the username availability check. */
enum class UsernameCheck { IDLE, CHECKING, AVAILABLE, TAKEN, RESERVED, MALFORMED }
