/*
 * Drives the chat list and the chat screen under Robolectric against TestBackend, signing members
 * in and out to reach each state. The helpers build a swap whose chat bob has opened with one
 * message. They render a screen, type and send through the message field and the Send button, and
 * advance the main looper by ChatViewModel.POLL_MS so the view model's poll runs. Each test
 * follows one path: the empty list, a list error then a retry, sending and receiving, then a
 * refused send and a closed chat. The opened field records the exchange id that the list's onChat
 * callback passes.
 */
package app.galvaza.ui.exchanges

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import app.galvaza.TestBackend
import app.galvaza.TestBackend.clientOf
import app.galvaza.auth.AuthManager
import app.galvaza.data.Session
import app.galvaza.ui.PlayShareTheme
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChatScreensTest {
    /**
     * The rule hosts each test's content in a ComponentActivity, and each test calls setContent
     * once.
     */
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    private var opened: String? = null

    /**
     * Checks the semantics tree for up to 10 000 ms until at least one node shows the text, and
     * fails the test on timeout instead of returning.
     */
    private fun waitFor(text: String) = compose.waitUntil(10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /** An accepted swap whose chat Bob opened and wrote in; Alice is signed in. */
    private fun chatting(): Swap = Swap().also {
        // The next three calls run through bob's client. They accept first, then open the chat,
        // then write the message that the tests wait for as "hi there".
        val bob = clientOf(it.bob)
        runBlocking {
            bob.acceptExchange(it.exchange.id)
            bob.openExchangeChat(it.exchange.id)
            bob.sendMessage(it.exchange.id, "hi there")
        }
        // Alice is signed in last, so every screen in these tests is seen from her side.
        signIn(it.alice)
    }

    /**
     * Renders only this exchange's chat. onBack does nothing because no test leaves the screen.
     */
    private fun showChat(swap: Swap) = compose.setContent { PlayShareTheme { ChatScreen(swap.exchange.id, onBack = {}) } }

    private fun send(text: String) {
        // The message field is the only node with a set-text action. onNode fails if more than one
        // node matches.
        compose.onNode(hasSetTextAction()).performTextInput(text)
        compose.onNodeWithContentDescription("Send").performClick()
    }

    /** Lets the 4 s poll come round. */
    private fun poll() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ChatViewModel.POLL_MS))

    @Test
    fun `a member without chats sees the empty state`() {
        // Only a new member is created and no swap, so the list has no chat to show.
        TestBackend.member()
        compose.setContent { PlayShareTheme { ChatsScreen(onBack = {}, onChat = { opened = it }) } }
        waitFor("No chats yet")
    }

    @Test
    fun `the chats list shows the other member and the last message, retries after an error and opens the chat`() {
        val swap = chatting()
        // Signing out before rendering makes the first load fail with the signed-out message,
        // which the test then recovers from.
        AuthManager.signOut()
        compose.setContent { PlayShareTheme { ChatsScreen(onBack = {}, onChat = { opened = it }) } }
        waitFor("You're signed out. Please sign in again.")
        signIn(swap.alice)
        // After Alice is signed back in, the list is reloaded through its Try again button.
        compose.onNodeWithText("Try again").performClick()
        waitFor("hi there")
        // Clicking the other member's name calls onChat, which stores the exchange id in opened.
        compose.onNodeWithText(swap.bob.name).performClick()
        assertEquals(swap.exchange.id, opened)
    }

    @Test
    fun `a chat shows who and what, sends, picks up replies and marks them read`() {
        val swap = chatting()
        showChat(swap)
        waitFor("hi there")
        waitFor(swap.bob.name)
        waitFor("$KART ⇄ $ODYSSEY")
        send("noon at the station?")
        waitFor("noon at the station?")
        // After a send, the wait reads the field's EditableText until the field has been cleared.
        compose.waitUntil(10_000) { compose.onNode(hasSetTextAction()).fetchSemanticsNode().config[SemanticsProperties.EditableText].text.isEmpty() }
        // Having viewed the chat, Alice's single chat reports unread as false. single() fails
        // unless there is exactly one chat.
        assertFalse(runBlocking { Session.api.chats() }.single().unread)

        // Bob's reply is written after the screen has loaded, so it only shows once the poll
        // fires.
        runBlocking { clientOf(swap.bob).sendMessage(swap.exchange.id, "see you there") }
        poll()
        waitFor("see you there")
    }

    @Test
    fun `a refused message says so, and a cancelled exchange closes its chat`() {
        val swap = chatting()
        showChat(swap)
        waitFor("hi there")
        // While bob blocks Alice, her next send is refused and the screen says it was not
        // delivered.
        runBlocking { clientOf(swap.bob).setBlocked(swap.alice.id, true) }
        send("hello?")
        waitFor("Message not delivered.")
        runBlocking {
            clientOf(swap.bob).setBlocked(swap.alice.id, false)
            clientOf(swap.bob).cancelExchange(swap.exchange.id)
        }
        // Once the block is lifted but the exchange is cancelled, a resend fails with the general
        // error. Only the poll after that shows the chat as closed.
        compose.onNodeWithContentDescription("Send").performClick()
        waitFor("Couldn't send the message. Try again.")
        poll()
        waitFor("This chat is closed.")
    }
}
