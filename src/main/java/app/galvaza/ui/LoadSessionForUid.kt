/*
 * Passes the current, possibly null, uid value to Session.load.
 */
package app.galvaza.ui

import androidx.compose.runtime.State

import app.galvaza.data.Session

private suspend fun loadSessionForUid(uidDelegate: State<String?>) = Session.load(uidDelegate.value)
