package app.galvaza.ui.exchanges

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.galvaza.api.ChatSummary
import app.galvaza.ui.accent
import app.galvaza.ui.softText

// One row per chat: the other user's name, the last message and a dot while unread.
internal fun LazyListScope.chatItems(
    items: List<ChatSummary>,
    onChat: (String) -> Unit,
    state: State<ChatsUiState>,
) {
    items(items.size, ChatsKeyedItems({ it.exchangeId }, items), ChatsContentTypedItems(ChatsDefaultKey, items)) { i ->
        val summary = items[i]
        val openChat = remember(onChat, summary) { ChatOpenAction(onChat, summary) }
        Row(
            Modifier
                .fillMaxWidth()
                .clickable(onClick = openChat)
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                val profile = state.value.users[summary.otherUserId]
                val title = profile?.name.orEmpty()
                Text(
                    title,
                    fontWeight = if (summary.unread) FontWeight.SemiBold else FontWeight.Medium,
                )
                Text(
                    summary.lastMessageText.orEmpty(),
                    style = MaterialTheme.typography.bodySmall,
                    color = softText,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            if (summary.unread) {
                Box(Modifier.size(8.dp).clip(CircleShape).background(accent))
            }
        }
        HorizontalDivider(Modifier.padding(start = 16.dp))
    }
}
