// A stand-in for Firebase's FirebaseApp: the app counts as configured when the google-services
// strings are among the app's resources, as the real one reads them.
package com.google.firebase

import android.content.Context

/** The configured Firebase app; only the default one exists here. */
class FirebaseApp private constructor(val projectId: String?) {
    companion object {
        private val apps = mutableListOf<FirebaseApp>()

        /** The apps initialized so far. */
        @JvmStatic
        fun getApps(context: Context): List<FirebaseApp> = synchronized(apps) { apps.toList() }

        /**
         * Initializes the default app from the `google_app_id` string resource, looked up by name
         * because the resources come from the google-services file, or returns null without one.
         */
        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp? = synchronized(apps) {
            apps.firstOrNull()?.let { return it }
            if (string(context, "google_app_id").isNullOrBlank()) return null
            FirebaseApp(string(context, "project_id")).also { apps += it }
        }

        private fun string(context: Context, name: String): String? =
            context.resources.getIdentifier(name, "string", context.packageName)
                .takeIf { it != 0 }
                ?.let(context::getString)
    }
}
