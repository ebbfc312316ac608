package app.galvaza.ui.account

import androidx.annotation.StringRes

/**
 * State of the new games alerts picker: the [selected] mode and, when a
 * change failed, the [errorRes] message to show.
 */
data class NewGamesAlertsUiState(
    val selected: NewGamesAlertMode,
    @StringRes val errorRes: Int? = null,
)
