package app.galvaza.ui.nearby

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import app.galvaza.R
import app.galvaza.ui.s

internal object `ComposableSingletons$NobodyNearbyKt` {
    /**
     * While making is true the button is disabled, so repeated taps cannot start another share
     * until it finishes.
     */
    internal val `lambda$1425184171`: @Composable (Boolean, () -> Unit) -> Unit = { making, onClick ->
        OutlinedButton(onClick = onClick, enabled = !making) {
            Row(horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically) {
                if (making) {
                    CircularProgressIndicator(modifier = Modifier.size(16.dp),
                            strokeWidth = 2.dp)
                } else {
                    // Null description: the Text label beside it already names the action.
                    Icon(painterResource(R.drawable.ic_sell), null, Modifier.size(18.dp))
                }
                // The 8.dp gap is outside the branch, so text stays equally spaced from spinner or
                // icon.
                Spacer(Modifier.size(8.dp))
                Text(s(R.string.picture_share_games))
            }
        }
    }
}
