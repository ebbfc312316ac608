package app.galvaza.ui.account

/**
 * Each constant identifies one dialog the account screen can open.
 */
internal enum class Dialog {
  DISPLAY_NAME,
  USERNAME,
  LOCATION,
  CONSOLES,
  FAVOURITES,
  BLOCKED,
  SIGN_OUT,
  DELETE,
}
