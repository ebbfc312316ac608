/*
 * Refreshes the session first, then the badges, one after another.
 */
package app.galvaza.ui

import app.galvaza.data.Badges
import app.galvaza.data.Session

internal suspend fun refreshMainData() { Session.refresh(); Badges.refresh() }
