package app.galvaza.ui.exchanges

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import app.galvaza.R
import app.galvaza.ui.EmptyState
import app.galvaza.ui.Loading
import app.galvaza.ui.barColors
import app.galvaza.ui.bounce
import app.galvaza.ui.s
import app.galvaza.ui.softText

/**
 * AutoMirrored icons flip in right-to-left layouts, so the back and send arrows point the right
 * way there.
 */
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

/**
 * Held in a top-level val so every composition passes the same lambda instance.
 */
private val chatTypeMessage: @Composable () -> Unit = { Text(s(R.string.chat_type_message)) }

private val sendIcon: @Composable () -> Unit = {
    Icon(
        Icons.AutoMirrored.Filled.Send,
        contentDescription = s(R.string.chat_send),
    )
}

private val chatsTitle: @Composable () -> Unit = { Text(s(R.string.chats_title)) }

// ── Conversation list ────────────────────────────────────────────────

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatsScreen(
    onBack: () -> Unit,
    onChat: (String) -> Unit,
    vm: ChatsViewModel = viewModel(),
) {
    val stateDelegate = vm.state.collectAsStateWithLifecycle()
    val state by stateDelegate
    // This runs each time the screen enters composition, so returning to it reloads the list.
    LaunchedEffect(Unit) { vm.load() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = chatsTitle,
                navigationIcon = { IconButton(onClick = onBack, content = backIcon) },
                colors = barColors(),
            )
        },
    ) { padding ->
        Box(Modifier.padding(padding)) {
            // Order matters: loading wins over the error and empty states.
            when {
                state.loading -> Loading()
                // The full-screen error appears only when there is nothing to show. If chats are
                // already loaded, an error leaves the list in place.
                state.errorRes != null && state.chats.isEmpty() -> EmptyState(
                    title = s(state.errorRes!!),
                    actionLabel = s(R.string.common_try_again),
                    onAction = ChatsLoadAction(vm),
                )
                state.chats.isEmpty() -> EmptyState(
                    title = s(R.string.chats_empty_title),
                    message = s(R.string.chats_empty_message),
                )
                else -> LazyColumn {
                    // exchangeId is the item key. LazyColumn throws on duplicate keys, so each
                    // exchange must appear once.
                    chatItems(state.chats, onChat, stateDelegate)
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
    // The key gives each chatId its own ChatViewModel. Without it, opening a second chat from the
    // same owner would reuse the first chat's model.
    val model: ChatViewModel = viewModel(key = chatId) { ChatViewModel(chatId) }
    val stateDelegate = model.state.collectAsStateWithLifecycle()
    val state by stateDelegate

    // Poll only while the screen is resumed.
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Adding the observer to a lifecycle that is already resumed replays ON_RESUME, so polling
    // starts at once on entry.
    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> model.startPolling()
                Lifecycle.Event.ON_PAUSE -> model.stopPolling()
                else -> Unit
            }
        }
        lifecycle.addObserver(observer)
        // Leaving composition while still resumed sends no ON_PAUSE, so polling is also stopped
        // here.
        ChatScreenDisposable(lifecycle, observer, model)
    }

    val list = rememberLazyListState()
    // Scroll to the newest message whenever the message count changes.
    LaunchedEffect(state.messages.size) {
        // Index size - 1 would be -1 on an empty list, hence the guard.
        if (state.messages.isNotEmpty()) list.animateScrollToItem(state.messages.size - 1)
    }

    val snackbarHostState = remember { SnackbarHostState() }
    val resources = LocalResources.current
    // showSnackbar suspends until the snackbar is dismissed. Only then does messageShown clear the
    // error, so an identical error later can show again.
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
                        Text(
                            state.other?.name.orEmpty(),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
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
                navigationIcon = { IconButton(onClick = onBack, content = backNavigationIcon) },
                colors = barColors(),
            )
        },
        bottomBar = {
            if (!state.closed) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .imePadding()
                        .padding(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    OutlinedTextField(
                        value = state.draft,
                        onValueChange = ChatDraftFunction(model),
                        modifier = Modifier.weight(1f),
                        placeholder = chatTypeMessage,
                        maxLines = 4,
                    )
                    // Disabled while sending to prevent double sends, and for drafts that are only
                    // whitespace.
                    IconButton(
                        onClick = ChatSendAction(model),
                        enabled = state.draft.isNotBlank() && !state.sending,
                        content = sendIcon,
                    )
                }
            }
        },
        snackbarHost = { SnackbarHost(hostState = snackbarHostState) },
    ) { padding ->
        Box(Modifier.padding(padding).fillMaxSize()) {
            when {
                state.loading -> Loading()
                // A closed chat hides its history as well as the input bar.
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
                    // No key is given, so rows are tracked by position.
                    items(state.messages.size, contentType = ChatScreenContentTypedItems(ChatScreenDefaultKey, state.messages)) {
                        ChatScreenMessageItem(state.messages, stateDelegate)(this, it)
                    }
                }
            }
        }
    }
}
