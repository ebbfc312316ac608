/*
 * Immutable account-screen state holding city options, favourite and blocked profiles, message
 * resource ids and a pending counter.
 */
package app.galvaza.ui.account

import app.galvaza.api.ApiPublicProfile
import app.galvaza.api.CityOptions

data class AccountUiState(
    val cityOptions: CityOptions? = null,
    val favourites: List<ApiPublicProfile> = emptyList(),
    val blocked: List<ApiPublicProfile> = emptyList(),
    val pending: Int = 0,
    val errorRes: Int? = null,
    val doneRes: Int? = null,
) {

  /**
   * True while pending exceeds zero.
   */
  val busy
    get() = pending > 0
}
