package app.galvaza.ui.account

/**
 * What the public-page row can say, based only on what the API reported for the profile.
 */
enum class PublicPageState {
    /** The API reported a public page URL. */
    AVAILABLE,

    /** No username yet. */
    NEEDS_USERNAME,

    /** Username set, but the API didn't report a public page. */
    NOT_SERVED,
}
