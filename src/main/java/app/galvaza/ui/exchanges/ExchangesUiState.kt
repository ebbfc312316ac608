package app.galvaza.ui.exchanges

import app.galvaza.api.ApiExchange
import app.galvaza.api.ApiPublicProfile

/**
 * Estado puro de la pantalla de intercambios. `users` guarda el perfil
 * público de las contrapartes: mapa uid→perfil. Pending se separa por
 * turno: lo que espera mi respuesta y lo propuesto a otros.
 */
data class ExchangesUiState(
    val me: String = "",
    val pending: List<ApiExchange> = emptyList(),
    val accepted: List<ApiExchange> = emptyList(),
    val completed: List<ApiExchange> = emptyList(),
    val users: Map<String, ApiPublicProfile> = emptyMap(),
    /** Carga inicial de la primera lectura. */
    val loading: Boolean = true,
    /** Trámites en curso. */
    val busy: Set<String> = emptySet(),
    /** Último error como recurso. */
    val errorRes: Int? = null,
    /** Confirmación breve de una acción terminada. */
    val doneRes: Int? = null,
    /** Hilo de chat abierto. */
    val openChat: String? = null,
    /** Contraoferta en curso. */
    val counter: CounterPanel? = null,
) {
    /** Pendientes que esperan mi respuesta (mi turno). */
    val incoming: List<ApiExchange>
        get() = pending.filter { it.awaitsAnswerFrom(me) }

    /** Pendientes que esperan la respuesta del otro. */
    val proposed: List<ApiExchange>
        get() = pending.filterNot { it.awaitsAnswerFrom(me) }
}
