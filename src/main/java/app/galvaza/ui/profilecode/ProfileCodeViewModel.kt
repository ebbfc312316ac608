package app.galvaza.ui.profilecode

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.galvaza.R
import app.galvaza.api.ApiProfile
import app.galvaza.api.ApiPublicProfile
import app.galvaza.data.Session
import app.galvaza.data.messageRes
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Profile-link scan driver. [scanned] runs on every camera frame, so it has to be idempotent:
 *   * ignore a QR it already read, unless its lookup failed and [RETRY_AFTER_MS] has
 *     elapsed since, so an unreachable QR can't spin a lookup a frame, and
 *   * bail outright while a lookup is in flight or an outcome is waiting to be handled.
 * [lookUp] and [now] are injectable so that behaviour can be tested.
 */
class ProfileCodeViewModel(
    private val lookUp: suspend (String) -> ApiPublicProfile? = { Session.api.userByUsername(it) },
    private val now: () -> Long = System::currentTimeMillis,
) : ViewModel() {
    private val _state = MutableStateFlow(ProfileCodeUiState())
    val state = _state.asStateFlow()

    private var lookingUp = false
    private var lastText: String? = null
    private var failedAt: Long? = null

    fun selectTab(scan: Boolean) = _state.update { it.copy(scanTab = scan, scanMessageRes = null) }

    /**
     * A code was read off the image. Parse it + resolve the profile. [me] is the signed-in
     * account, or null; its links decide which hosts are accepted.
     */
    fun scanned(
        text: String,
        me: ApiProfile?,
    ) {
        // Checked before the text is recorded, so a frame read while busy leaves lastText
        // unchanged.
        if (lookingUp || _state.value.outcome != null) return
        if (text == lastText) {
            // The same text with no recorded failure is ignored for good, because a success or an
            // unrecognised link never sets failedAt.
            val at = failedAt ?: return
            // For example, after a failure at 10_000 a re-read at 12_500 is ignored, and from
            // 13_000 on it is looked up again.
            if (now() - at < RETRY_AFTER_MS) return
        }
        // Recorded before parsing, so an unrecognised link is also handled only once.
        lastText = text
        failedAt = null

        val slug =
            ProfileLinks.slugFromUrl(
                text,
                ProfileLinks.acceptedHosts(me?.profileLinkUrl, me?.publicPageUrl),
            )
        if (slug == null) {
            _state.update { it.copy(scanMessageRes = R.string.profile_code_not_playshare) }
            return
        }
        // Set synchronously before launching, so frames arriving before the coroutine runs still
        // bail at the first check.
        lookingUp = true
        viewModelScope.launch {
            try {
                val profile = lookUp(slug)
                val outcome = ProfileLinkOutcome.resolve(profile, me?.id, scanned = true)
                _state.update {
                    if (outcome == ProfileLinkOutcome.NotFound) {
                        it.copy(scanMessageRes = R.string.user_not_found)
                    } else {
                        it.copy(scanMessageRes = null, outcome = outcome)
                    }
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancelling viewModelScope is not shown as a lookup error and
                // does not start a cooldown.
                throw e
            } catch (e: Exception) {
                // Hold THIS value through the cooldown so a constant re-read is a no-op;
                // a *different* readable value still resolves now.
                failedAt = now()
                _state.update { it.copy(scanMessageRes = e.messageRes()) }
            } finally {
                // Cleared on every path, including cancellation, so later scans are not blocked.
                lookingUp = false
            }
        }
    }

    /** Called once navigation has handled the outcome. */
    fun outcomeHandled() = _state.update { it.copy(outcome = null) }

    companion object {
        /** How long an unchanged, previously-failed QR is ignored before being re-looked-up. */
        const val RETRY_AFTER_MS = 3_000L
    }
}
