package app.galvaza.ui.account

/** Which of the three states the public-page row is in, for the account's profile. */
fun publicPageState(username: String?, publicPageUrl: String?): PublicPageState = when {
    // A reported URL wins even when the username is blank; blank strings count as absent.
    !publicPageUrl.isNullOrBlank() -> PublicPageState.AVAILABLE
    !username.isNullOrBlank() -> PublicPageState.NOT_SERVED
    else -> PublicPageState.NEEDS_USERNAME
}

/** [publicPageUrl] without its scheme, for display. */
fun publicPageDisplayAddress(publicPageUrl: String): String =
    publicPageUrl.removePrefix("https://").removePrefix("http://")
