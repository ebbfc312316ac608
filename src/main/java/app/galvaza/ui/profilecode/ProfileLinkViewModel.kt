package app.galvaza.ui.profilecode

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.galvaza.api.ApiPublicProfile
import app.galvaza.data.Session
import app.galvaza.data.messageRes
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Resolves a profile link/QR code to the person it identifies.
 * Holds no remembered decision; each load re-fetches the person.
 */
class ProfileLinkViewModel(
    private val slug: String,
    // Production resolves the slug against the shared client; a test may inject a
    // fake by constructing this directly.
    private val lookUp: suspend (String) -> ApiPublicProfile? = { Session.api.userByUsername(it) },
) : ViewModel() {
    private val _state = MutableStateFlow(ProfileLinkUiState())
    val state = _state.asStateFlow()

    init {
        load()
    }

    fun load() {
        _state.value = ProfileLinkUiState()
        viewModelScope.launch {
            _state.value =
                try {
                    val profile = lookUp(slug)
                    ProfileLinkUiState(
                        loading = false,
                        outcome =
                            ProfileLinkOutcome.resolve(
                                profile = profile,
                                currentUserId = Session.profile.value?.id,
                                scanned = false,
                            ),
                    )
                } catch (e: Exception) {
                    ProfileLinkUiState(loading = false, errorRes = e.messageRes())
                }
        }
    }
}
