package app.galvaza.api

/** Connectivity probe; this build has none, so it always reports no result. */
internal suspend fun apiClientProbe(@Suppress("UNUSED_PARAMETER") isPreview: Boolean): String? = null
