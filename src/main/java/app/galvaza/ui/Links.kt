package app.galvaza.ui

import java.util.Locale

object Links {
    private const val SITE = "https://tradeapp.example"

    // App-language codes that have a translated legal page.
    private val legalTranslations = setOf("ru", "pt", "ja")

    /**
     * Languages outside the set get the untranslated page. Codes must match exactly, such as
     * lowercase "pt".
     */
    private fun legal(page: String, language: String): String =
        if (language in legalTranslations) "$SITE/$page.$language.html" else "$SITE/$page"

    /**
     * The default is read from the device locale on each call.
     */
    fun terms(language: String = Locale.getDefault().language): String =
        legal("terms", language)

    fun privacy(language: String = Locale.getDefault().language): String =
        legal("privacy", language)

    // Languages that have a translated Android download page.
    fun androidDownload(language: String = Locale.getDefault().language): String =
        if (language in setOf("ru", "hy", "ka", "pt", "ja")) "$SITE/android.$language.html"
        else "$SITE/android"
}
