/*
 * Renders the chat screens of the exchanges UI with Jetpack Compose: a list of conversations and a
 * single live conversation. ChatsScreen collects ChatsViewModel state, asks it to load once, and
 * shows a loading, error, empty or list view; tapping a row passes that chat's exchangeId to
 * onChat. ChatScreen gets a ChatViewModel keyed by chatId and starts and stops its polling with
 * the lifecycle. It also scrolls to the newest message, shows errors in a snackbar and then calls
 * messageShown. Typing and sending go back through onDraft and send; everything on screen comes
 * from the collected state.
 */
package app.galvaza.ui.exchanges

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.Send
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.platform.LocalResources
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import app.galvaza.R
import app.galvaza.api.ApiPublicProfile
import app.galvaza.api.ChatMessage
import app.galvaza.api.ChatSummary
import app.galvaza.ui.accent
import app.galvaza.ui.bounce
import app.galvaza.ui.barColors
import app.galvaza.ui.Loading
import app.galvaza.ui.EmptyState
import app.galvaza.ui.s
import app.galvaza.ui.softText
import app.galvaza.ui.sunkBackground

// ── Conversation list ────────────────────────────────────────────────

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatsScreen(
    onBack: () -> Unit,
    onChat: (String) -> Unit,
    vm: ChatsViewModel = viewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, and each new state value recomposes
    // the screen.
    val state by vm.state.collectAsStateWithLifecycle()
    // Keyed on Unit, so load runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { vm.load() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.chats_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, null) }
                },
                colors = barColors(),
            )
        },
    ) { padding ->
        Box(Modifier.padding(padding)) {
            // Branch order matters: loading wins first. An error only replaces the screen when
            // there are no chats; with chats present the list is shown and the error is ignored
            // here.
            when {
                state.loading -> Loading()
                // The !! relies on the null check in this same condition, because a delegated
                // state property cannot be smart-cast.
                state.errorRes != null && state.chats.isEmpty() -> EmptyState(
                    title = s(state.errorRes!!),
                    actionLabel = s(R.string.common_try_again),
                    onAction = vm::load,
                )
                state.chats.isEmpty() -> EmptyState(
                    title = s(R.string.chats_empty_title),
                    message = s(R.string.chats_empty_message),
                )
                else -> LazyColumn {
                    // Rows are keyed by exchangeId so they keep their identity across reloads;
                    // LazyColumn throws if two chats share an exchangeId. A missing entry in users
                    // gives a null profile, and the row then shows an empty name.
                    items(state.chats, key = { it.exchangeId }) { chat ->
                        ChatRow(chat = chat, profile = state.users[chat.otherUserId], onClick = { onChat(chat.exchangeId) })
                    }
                }
            }
        }
    }
}

// ── Conversation ─────────────────────────────────────────────────────

/**
 * Live 1:1 conversation for one exchange. Polling runs only while the
 * screen is resumed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatScreen(chatId: String, onBack: () -> Unit) {
    // Keying by chatId gives each chat its own ViewModel instance within the same owner; the
    // factory lambda hands chatId to the constructor.
    val model: ChatViewModel = viewModel(key = chatId) { ChatViewModel(chatId) }
    val state by model.state.collectAsStateWithLifecycle()

    // Poll only while the screen is resumed.
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Keyed on the lifecycle object: if it changes, the old observer is removed and polling
    // stopped before a new observer is added.
    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> model.startPolling()
                Lifecycle.Event.ON_PAUSE -> model.stopPolling()
                else -> Unit
            }
        }
        // A newly added observer is brought up to the current state, so if the screen is already
        // resumed, ON_RESUME arrives at once and polling starts.
        lifecycle.addObserver(observer)
        // Leaving composition does not by itself send ON_PAUSE, so polling is stopped here too;
        // otherwise it would keep running after the screen is gone.
        onDispose {
            lifecycle.removeObserver(observer)
            model.stopPolling()
        }
    }

    val list = rememberLazyListState()
    // Scroll to the newest message whenever the message count changes.
    LaunchedEffect(state.messages.size) {
        // Scrolls to the last index, e.g. 5 messages scroll to index 4. Because the key is the
        // count, a change that keeps the count the same does not scroll.
        if (state.messages.isNotEmpty()) list.animateScrollToItem(state.messages.size - 1)
    }

    val snackbarHostState = remember { SnackbarHostState() }
    // Resources are read during composition because the snackbar coroutine below cannot read
    // composition locals.
    val resources = LocalResources.current
    // showSnackbar suspends until the snackbar is dismissed, and only then is messageShown called.
    // If errorRes changes first, the effect restarts and the running snackbar is cancelled. The
    // same id shown twice in a row triggers again only if the value changed in between.
    LaunchedEffect(state.errorRes) {
        state.errorRes?.let { errorRes ->
            snackbarHostState.showSnackbar(resources.getString(errorRes))
            model.messageShown()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        // The title stays empty until the other user's profile is in state.
                        Text(
                            state.other?.name.orEmpty(),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        // The subtitle joins what the current user gives and gets in this exchange
                        // and skips nulls, so with only one side present no arrow appears.
                        state.exchange?.let { exchange ->
                            Text(
                                listOfNotNull(exchange.gives(state.me), exchange.gets(state.me))
                                    .joinToString(" ⇄ "),
                                style = MaterialTheme.typography.bodySmall,
                                color = softText,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, null) }
                },
                colors = barColors(),
            )
        },
        bottomBar = {
            if (!state.closed) {
                // imePadding lifts the input row above the soft keyboard. The whole bar is absent
                // once the chat is closed, so a closed chat cannot take new input.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .imePadding()
                        .padding(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    OutlinedTextField(
                        value = state.draft,
                        onValueChange = model::onDraft,
                        modifier = Modifier.weight(1f),
                        placeholder = { Text(stringResource(R.string.chat_type_message)) },
                        maxLines = 4,
                    )
                    // Disabled for blank drafts and while a send is in flight, so repeated taps
                    // cannot start a second send of the same draft.
                    IconButton(
                        onClick = model::send,
                        enabled = state.draft.isNotBlank() && !state.sending,
                    ) { Icon(Icons.AutoMirrored.Rounded.Send, stringResource(R.string.chat_send)) }
                }
            }
        },
        snackbarHost = { SnackbarHost(hostState = snackbarHostState) },
    ) { padding ->
        Box(Modifier.padding(padding).fillMaxSize()) {
            // closed is checked before messages, so a closed chat shows the closed state even when
            // it has history.
            when {
                state.loading -> Loading()
                state.closed -> EmptyState(
                    title = s(R.string.chat_closed),
                )
                state.messages.isEmpty() -> EmptyState(
                    title = s(R.string.chat_no_messages),
                )
                else -> LazyColumn(
                    state = list,
                    modifier = Modifier
                        .fillMaxSize()
                        .bounce()
                        .padding(horizontal = 12.dp),
                    contentPadding = PaddingValues(vertical = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // No key is given, so items are identified by their position in the list.
                    items(state.messages) { message ->
                        ChatMessageRow(message = message, me = state.me)
                    }
                }
            }
        }
    }
}

// One row per chat: the other user's name, the last message and a dot while unread.
@Composable
private fun ChatRow(chat: ChatSummary, profile: ApiPublicProfile?, onClick: () -> Unit) {
    // The text column takes all spare width through weight, which pushes the unread dot to the end
    // of the row.
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Unread chats get a heavier name weight as well as the dot.
            Text(
                profile?.name.orEmpty(),
                fontWeight = if (chat.unread) FontWeight.SemiBold else FontWeight.Medium,
            )
            Text(
                chat.lastMessageText.orEmpty(),
                style = MaterialTheme.typography.bodySmall,
                color = softText,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        if (chat.unread) {
            Box(Modifier.size(8.dp).clip(CircleShape).background(accent))
        }
    }
    // The divider follows every row and is inset at the start to line up with the row's text
    // padding.
    HorizontalDivider(Modifier.padding(start = 16.dp))
}

/** One message as a bubble; own messages are aligned to the end and drawn on the accent colour. */
@Composable
private fun ChatMessageRow(message: ChatMessage, me: String) {
    // Ownership is decided only by comparing senderId with the current user's id passed in as me.
    val mine = message.senderId == me
    Row(Modifier.fillMaxWidth(), horizontalArrangement = if (mine) Arrangement.End else Arrangement.Start, verticalAlignment = Alignment.Top) {
        // Modifier order matters: the width cap limits the bubble, clip comes before background so
        // the fill is rounded, and padding comes last so it sits inside the bubble.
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
