package app.galvaza.ui.exchanges

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import app.galvaza.api.ChatMessage
import app.galvaza.ui.accent
import app.galvaza.ui.sunkBackground

/**
 * Draws one message as a bubble. The current user comes from the State on every call, so a later
 * change of user restyles the bubbles.
 */
internal class ChatScreenMessageItem(
    private val items: List<ChatMessage>,
    private val stateDelegate: State<ChatUiState>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // Throws if i lies outside items.
        val message = items[i]
        // Own messages are aligned to the end and drawn on the accent colour.
        val mine = message.senderId == stateDelegate.value.me
        Row(Modifier.fillMaxWidth(), horizontalArrangement = if (mine) Arrangement.End else Arrangement.Start, verticalAlignment = Alignment.Top) {
            // The bubble is capped at 280dp wide. Clip comes before background so the fill takes
            // the rounded corners, and padding comes after so the text sits inside the fill.
            Text(
                message.text,
                color = if (mine) Color.White else MaterialTheme.colorScheme.onSurface,
                modifier = Modifier
                    .widthIn(max = 280.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(if (mine) accent else sunkBackground)
                    .padding(horizontal = 12.dp, vertical = 8.dp),
            )
        }
    }
}
