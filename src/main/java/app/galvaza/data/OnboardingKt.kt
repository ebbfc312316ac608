@file:JvmName("OnboardingKt")

package app.galvaza.data

import android.content.Context

/**
 * `true` on a brand-new install: the first install and last update stamps are the same. Unreadable
 * package info errs on fresh. Shared by [Onboarding] and [WhatsNew].
 */
internal fun isFreshInstall(context: Context): Boolean {
    // Any failure reading package info falls through to "fresh".
    val info = runCatching {
        context.packageManager.getPackageInfo(context.packageName, 0)
    }.getOrNull() ?: return true
    // An update moves lastUpdateTime past firstInstallTime, so updated installs read as not fresh.
    return info.firstInstallTime == info.lastUpdateTime
}
