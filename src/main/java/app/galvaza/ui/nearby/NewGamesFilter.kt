package app.galvaza.ui.nearby

/** "All" versus "wishlist only". */
enum class NewGamesFilter { ALL, WISHLIST }
