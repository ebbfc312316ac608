/*
 * Shows a dropdown of picture choices from the view model's state and hands the finished picture
 * to the share sheet. The caller's anchor gets the making flag and an open callback. A tap either
 * opens the menu or, when there are no choices, makes a picture of all games at once. When
 * state.pictures becomes non-null, an effect starts the share intent and then calls vm.shared().
 */
package app.galvaza.ui.account

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.galvaza.R
import app.galvaza.api.GameStatus
import app.galvaza.data.Session
import app.galvaza.ui.s

/** Makes and shares pictures of the games. */
@Composable
fun PicturesMenu(
    vm: PicturesViewModel,
    anchor: @Composable (making: Boolean, open: () -> Unit) -> Unit,
) {
    val state by vm.state.collectAsStateWithLifecycle()
    val profile by Session.profile.collectAsStateWithLifecycle()
    val context = LocalContext.current
    var open by remember { mutableStateOf(false) }

    // These shared ids key the effect below, so vm.load() runs on first composition and again
    // whenever the value changes, including to or from null when there is no profile.
    val sharedIds = profile?.gamesWith(GameStatus.SHARED)
    LaunchedEffect(sharedIds) { vm.load() }

    // the share sheet, as soon as the picture exists
    LaunchedEffect(state.pictures) {
        // This reruns only when state.pictures changes. A null value starts nothing.
        val made = state.pictures
        if (made != null) {
            context.startActivity(GamesPictureExport.shareIntent(made))
            vm.shared()
        }
    }

    Box(contentAlignment = Alignment.TopStart) {
        anchor(state.making) {
            // Taps are ignored while a picture is being made, so a second make call cannot start.
            if (!state.making) {
                // no choices: make the picture of all games straight away
                if (state.choices.isEmpty()) vm.make(context, PictureScope.All)
                else open = true
            }
        }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            state.choices.forEach { choice ->
                if (choice.scope == PictureScope.All) HorizontalDivider()
                // Each scope kind yields a label, which is shown with the choice's count.
                val label = when (val scope = choice.scope) {
                    PictureScope.All -> s(R.string.picture_all_games)
                    is PictureScope.Family -> s(scope.family.title)
                }
                DropdownMenuItem(
                    text = { Text(s(R.string.picture_choice, label, choice.count)) },
                    onClick = {
                        open = false
                        vm.make(context, choice.scope)
                    },
                )
            }
        }
    }

}
