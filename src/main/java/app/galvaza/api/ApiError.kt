/*
 * Failures the API layer throws as exceptions; sealed, so a when over these four cases needs no
 * else branch.
 */
package app.galvaza.api

sealed class ApiError : Exception() {
    data object NotSignedIn : ApiError()
    data object InvalidResponse : ApiError()
    data object Network : ApiError()
    data class Server(val code: String, val status: Int) : ApiError()
}
