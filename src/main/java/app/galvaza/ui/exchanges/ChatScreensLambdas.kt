/*
 * Holds composable slot lambdas for the chat screens as private top-level values: two back-arrow
 * icons with the same content description, a message placeholder text, a send icon and a chats
 * title. Each value is created once and reused wherever it is passed, with its text resolved
 * through s at composition time.
 */
package app.galvaza.ui.exchanges

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import app.galvaza.R
import app.galvaza.ui.s

private val backIcon: @Composable () -> Unit = {
    Icon(
        Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = s(R.string.common_back),
    )
}

private val backNavigationIcon: @Composable () -> Unit = {
    Icon(
        Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = s(R.string.common_back),
    )
}

private val chatTypeMessage: @Composable () -> Unit = { Text(s(R.string.chat_type_message)) }

private val sendIcon: @Composable () -> Unit = {
    Icon(
        Icons.AutoMirrored.Filled.Send,
        contentDescription = s(R.string.chat_send),
    )
}

private val chatsTitle: @Composable () -> Unit = { Text(s(R.string.chats_title)) }
