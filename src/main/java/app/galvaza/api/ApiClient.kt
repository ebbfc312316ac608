/*
 * Wraps the app's JSON HTTP API. Each public suspend method builds a path, a query and an optional
 * JSON body and hands them to send, which adds the platform, version and bearer-token headers. It
 * then passes the request to perform, which runs it on the IO dispatcher and decodes the reply
 * with the shared Json settings. Failures surface as ApiError values: non-2xx replies become
 * Server with the server's code, transport failures become Network and undecodable bodies become
 * InvalidResponse. Authenticated calls get a token from the idToken callback and retry once with a
 * forced refresh on 401, and lookups by many ids are split into batches.
 */
package app.galvaza.api

import android.os.Build
import app.galvaza.auth.AuthManager
import app.galvaza.data.Session
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * All collaborators are injected. The default idToken returns null, which makes every
 * authenticated call fail with NotSignedIn, and both callbacks default to doing nothing. A null
 * appVersion leaves the version header out.
 */
class ApiClient(
    private val baseUrl: HttpUrl = defaultBaseUrl,
    private val http: OkHttpClient = OkHttpClient(),
    private val idToken: suspend (forceRefresh: Boolean) -> String? = { null },
    private val appVersion: String? = "1.2.7",
    // Invoked when the server reports the account_banned error.
    private val accountSuspended: () -> Unit = {},
    // Invoked when the server reports the app_update_required error.
    private val updateRequired: () -> Unit = {},
) {
    suspend fun usernameAvailability(username: String): UsernameAvailability {
        @Serializable
        class Response(val available: Boolean, val reason: String? = null)

        // Sent with authenticated = false, so no token is fetched and the call works before
        // sign-in.
        val response = send(
            Response.serializer(),
            "/public/username-available",
            query = mapOf("u" to username),
            authenticated = false,
        )
        // available takes priority over any reason. A false result with a null or unrecognised
        // reason counts as TAKEN.
        return when {
            response.available -> UsernameAvailability.AVAILABLE
            response.reason == "reserved" -> UsernameAvailability.RESERVED
            response.reason == "malformed" -> UsernameAvailability.MALFORMED
            else -> UsernameAvailability.TAKEN
        }
    }

    // A missing profile (server code profile_not_found) comes back as null rather than an error,
    // while other failures still throw.
    suspend fun me(): ApiProfile? = orNullOn("profile_not_found") { send(ApiProfile.serializer(), "/me") }

    suspend fun createMe(username: String) =
        send(ApiProfile.serializer(), "/me", method = "POST", jsonBody = encode(ProfileCreate(username)))

    suspend fun updateMe(patch: ProfilePatch) =
        send(ApiProfile.serializer(), "/me", method = "PATCH", jsonBody = encode(patch))

    // The method alone carries the flag: PUT adds the console and DELETE removes it. Neither has a
    // JSON body, so send supplies an empty body for the PUT.
    suspend fun setConsole(platformId: String, owned: Boolean) =
        send(ApiProfile.serializer(), "/me/consoles/$platformId", method = if (owned) "PUT" else "DELETE")

    suspend fun setFavorite(userId: String, favorite: Boolean) =
        send(ApiProfile.serializer(), "/me/favorites/$userId", method = if (favorite) "PUT" else "DELETE")

    suspend fun setBlocked(userId: String, blocked: Boolean) =
        send(ApiProfile.serializer(), "/me/blocks/$userId", method = if (blocked) "PUT" else "DELETE")

    suspend fun newGames(): NewGameLists = send(NewGameLists.serializer(), "/new-games")

    suspend fun latestNewGameArrival(): String? =
        send(LatestArrival.serializer(), "/new-games/latest").latestArrivalAt

    suspend fun cityStats(countryCode: String, city: String): CityStats =
        send(CityStats.serializer(), "/cities/stats", query = mapOf("countryCode" to countryCode, "city" to city))

    // Only a 404 falls back to the options built on the device. Any other server, network or
    // decoding error propagates.
    suspend fun cityOptions(): CityOptions = try {
        send(CityOptions.serializer(), "/cities")
    } catch (e: ApiError.Server) {
        if (e.status != 404) throw e
        CityOptions.fromDevice()
    }

    // Unit.serializer() makes perform skip decoding, so an empty success body is accepted.
    suspend fun deleteAccount(): Unit = send(Unit.serializer(), "/me", method = "DELETE")

    suspend fun registerDevice(token: String): Unit =
        send(Unit.serializer(), "/me/devices", method = "PUT", jsonBody = encode(DeviceToken(token)))

    suspend fun unregisterDevice(token: String): Unit =
        send(Unit.serializer(), "/me/devices", method = "DELETE", jsonBody = encode(DeviceToken(token)))

    // Duplicate ids are dropped and the rest are sent one batch after another. For example, 250
    // distinct ids make three requests of 100, 100 and 50 comma-joined ids, and their results are
    // appended in that order. An empty list makes no request.
    suspend fun games(ids: List<String>): List<ApiGame> = buildList {
        ids.distinct().chunked(IDS_PER_REQUEST).forEach { chunk ->
            addAll(send(GamesResponse.serializer(), "/games", query = mapOf("ids" to chunk.joinToString(","))).games)
        }
    }

    suspend fun searchGames(query: String): List<ApiGame> =
        send(GamesResponse.serializer(), "/games/search", query = mapOf("q" to query)).games

    suspend fun searchIgdb(query: String): List<IgdbSearchGame> =
        send(
            IgdbSearchResponse.serializer(),
            "/games/igdb/search",
            method = "POST",
            jsonBody = encode(SearchQuery(query)),
        ).games

    suspend fun createGame(game: GameCreate) =
        send(ApiGame.serializer(), "/games", method = "POST", jsonBody = encode(game))

    // Owner ids go in POST bodies, in batches of OWNERS_PER_REQUEST. The same game can come back
    // from several batches, so mergeSharedGames folds those copies into one entry.
    suspend fun gamesShared(ownerIds: List<String>): List<ApiGame> =
        mergeSharedGames(
            ownerIds.distinct().chunked(OWNERS_PER_REQUEST)
                .map { chunk ->
                    send(
                        GamesResponse.serializer(),
                        "/games/shared-by",
                        method = "POST",
                        jsonBody = encode(OwnerIds(chunk)),
                    ).games
                },
        )

    suspend fun setGameStatus(gameId: String, status: GameStatus) =
        send(
            ApiProfile.serializer(),
            "/me/games/$gameId",
            method = "PUT",
            jsonBody = encode(StatusBody(status.apiValue)),
        )

    suspend fun removeGame(gameId: String) =
        send(ApiProfile.serializer(), "/me/games/$gameId", method = "DELETE")

    // With explicitNulls off, a null price is left out of the JSON, so a SHARE_ONLY offer carries
    // no price field whatever offer.price holds.
    suspend fun setShareOffer(gameId: String, offer: ShareOffer) =
        send(
            ApiProfile.serializer(),
            "/me/games/$gameId/offer",
            method = "PUT",
            jsonBody = encode(
                ShareOfferBody(
                    shareType = offer.shareType,
                    price = offer.price.takeIf { offer.shareType != ShareOffer.SHARE_ONLY },
                ),
            ),
        )

    suspend fun user(id: String): ApiPublicProfile? =
        orNullOn("user_not_found") { send(ApiPublicProfile.serializer(), "/users/$id") }

    suspend fun userByUsername(slug: String): ApiPublicProfile? =
        orNullOn("user_not_found") { send(ApiPublicProfile.serializer(), "/users/by-username/$slug") }

    // Batched the same way as games, over user ids.
    suspend fun users(ids: List<String>): List<ApiPublicProfile> = buildList {
        ids.distinct().chunked(IDS_PER_REQUEST).forEach { chunk ->
            addAll(send(UsersResponse.serializer(), "/users", query = mapOf("ids" to chunk.joinToString(","))).users)
        }
    }

    suspend fun nearbyUserIds(): List<String> = send(UserIdsResponse.serializer(), "/nearby/user-ids").userIds

    suspend fun nearbyMatches(): List<NearbyMatch> = send(MatchesResponse.serializer(), "/nearby/matches").matches

    suspend fun report(userId: String, reason: String, chatId: String? = null) =
        send(
            Unit.serializer(),
            "/reports",
            method = "POST",
            jsonBody = encode(ReportCreate(userId, reason, chatId)),
        )

    suspend fun askForGamesForShare(userId: String) =
        send(Unit.serializer(), "/users/$userId/share-ask", method = "POST")

    suspend fun shareAsks(): List<String> = send(ShareAsksResponse.serializer(), "/me/share-asks").askerNames

    suspend fun markShareAsksSeen() = send(Unit.serializer(), "/me/share-asks/seen", method = "POST")

    suspend fun proposeSwap(
        recipientId: String,
        requestedGameId: String,
        offeredGameIds: List<String>,
        replaceExisting: Boolean = false,
        topUp: TopUpBody? = null,
    ): ApiExchange {
        // replaceExisting is sent as null rather than false, so the field only appears in the JSON
        // when it is set.
        val body = ExchangeCreate(
            kind = ApiExchange.KIND_EXCHANGE,
            recipientId = recipientId,
            requestedGameId = requestedGameId,
            offeredGameIds = offeredGameIds,
            replaceExisting = if (replaceExisting) true else null,
            // A top-up is only sent along with a single offered game.
            topUp = topUp?.takeIf { offeredGameIds.size == 1 },
        )
        return send(ApiExchange.serializer(), "/exchanges", method = "POST", jsonBody = encode(body))
    }

    // A purchase carries only the kind, recipient and requested game. The remaining ExchangeCreate
    // fields keep their defaults.
    suspend fun proposePurchase(recipientId: String, requestedGameId: String): ApiExchange =
        send(
            ApiExchange.serializer(),
            "/exchanges",
            method = "POST",
            jsonBody = encode(
                ExchangeCreate(
                    kind = ApiExchange.KIND_PURCHASE,
                    recipientId = recipientId,
                    requestedGameId = requestedGameId,
                ),
            ),
        )

    // Batched the same way as games, over exchange ids.
    suspend fun exchanges(ids: List<String>): List<ApiExchange> = buildList {
        ids.distinct().chunked(IDS_PER_REQUEST).forEach { chunk ->
            addAll(
                send(
                    ExchangesResponse.serializer(),
                    "/exchanges",
                    query = mapOf("ids" to chunk.joinToString(",")),
                ).exchanges,
            )
        }
    }

    suspend fun exchange(id: String): ApiExchange? =
        orNullOn("exchange_not_found") { send(ApiExchange.serializer(), "/exchanges/$id") }

    // Without offeredGameId the POST goes out with an empty body instead of JSON.
    suspend fun acceptExchange(id: String, offeredGameId: String? = null): ApiExchange =
        send(
            ApiExchange.serializer(),
            "/exchanges/$id/accept",
            method = "POST",
            jsonBody = offeredGameId?.let { encode(OfferedGame(it)) },
        )

    suspend fun counterExchange(id: String, offeredGameId: String): ApiExchange =
        send(
            ApiExchange.serializer(),
            "/exchanges/$id/counter",
            method = "POST",
            jsonBody = encode(OfferedGame(offeredGameId)),
        )

    suspend fun cancelExchange(id: String) =
        send(ApiExchange.serializer(), "/exchanges/$id/cancel", method = "POST")

    suspend fun confirmExchange(id: String) =
        send(ConfirmResponse.serializer(), "/exchanges/$id/confirm", method = "POST")

    suspend fun openExchangeChat(id: String) =
        send(ApiExchange.serializer(), "/exchanges/$id/chat", method = "POST")

    suspend fun chats(): List<ChatSummary> = send(ChatsResponse.serializer(), "/chats").chats

    suspend fun messages(chatId: String): MessagesResponse =
        send(MessagesResponse.serializer(), "/chats/$chatId/messages")

    suspend fun chatRevision(chatId: String): ChatRevision =
        send(ChatRevision.serializer(), "/chats/$chatId/revision")

    suspend fun sendMessage(chatId: String, text: String) =
        send(Unit.serializer(), "/chats/$chatId/messages", method = "POST", jsonBody = encode(MessageBody(text)))

    suspend fun markChatRead(chatId: String): Unit =
        send(Unit.serializer(), "/chats/$chatId/read", method = "POST")

    suspend fun markers(): Markers = send(Markers.serializer(), "/me/markers")

    /** Runs [call], returning null when it fails with the server error [code]; any other error is rethrown. */
    private suspend fun <T> orNullOn(code: String, call: suspend () -> T?): T? = try {
        call()
    } catch (error: ApiError.Server) {
        if (error.code == code) null else throw error
    }

    // The reified type picks the serializer from the static type of body at the call site, so each
    // body class must be serializable.
    private inline fun <reified T> encode(body: T): String = json.encodeToString(body)

    // Every public call funnels through here, so the URL building, headers and token retry apply
    // to all of them.
    suspend fun <T> send(
        serializer: KSerializer<T>,
        path: String,
        method: String = "GET",
        query: Map<String, String> = emptyMap(),
        jsonBody: String? = null,
        authenticated: Boolean = true,
    ): T {
        val url = baseUrl.newBuilder().apply {
            // addPathSegments splits on slashes and keeps any path already in baseUrl. The leading
            // slash is trimmed so no empty segment is added. Query values are encoded by
            // addQueryParameter.
            addPathSegments(path.trimStart('/'))
            query.forEach { (key, value) -> addQueryParameter(key, value) }
        }.build()
        val body = when {
            jsonBody != null -> jsonBody.toRequestBody(jsonMediaType)
            // OkHttp rejects POST, PUT and PATCH without a body, so those methods get an empty
            // one. GET and DELETE go without a body.
            method in setOf("POST", "PUT", "PATCH") -> ByteArray(0).toRequestBody()
            else -> null
        }
        val request = Request.Builder()
            .url(url)
            .method(method, body)
            .header("Accept", "application/json")
            .header(APP_PLATFORM_HEADER, APP_PLATFORM)
            .apply {
                // The version header is only sent when a version is known.
                appVersion?.let { header(APP_VERSION_HEADER, it) }
            }
            .build()
        // Public calls skip the token lookup entirely and get no retry.
        if (!authenticated) return perform(request, serializer)

        // On 401 the token is force-refreshed and the request retried once.
        val first = idToken(false) ?: throw ApiError.NotSignedIn
        // There is only one retry: a second 401 after the refresh is thrown to the caller. A null
        // token at either step becomes NotSignedIn.
        return try {
            perform(request.withToken(first), serializer)
        } catch (error: ApiError.Server) {
            if (error.status != 401) throw error
            val refreshed = idToken(true) ?: throw ApiError.NotSignedIn
            perform(request.withToken(refreshed), serializer)
        }
    }

    private fun Request.withToken(token: String): Request =
        newBuilder().header("Authorization", "Bearer $token").build()

    private suspend fun <T> perform(
        request: Request,
        serializer: KSerializer<T>,
    ): T = withContext(Dispatchers.IO) {
        try {
            // use closes the response on every path. The whole body is read as text before the
            // status is checked, so error bodies can still be parsed.
            http.newCall(request).execute().use { response ->
                val body = response.body.string()
                if (response.code !in 200..299) {
                    // The server's error code, or http_<status> when the body carries none.
                    val code = runCatching { json.decodeFromString(ApiErrorBody.serializer(), body).error }.getOrNull()
                        ?: "http_${response.code}"
                    // The callbacks run on the IO dispatcher just before the error is thrown, so
                    // the call still fails for its caller.
                    if (code == "account_banned") accountSuspended()
                    if (code == "app_update_required") updateRequired()
                    throw ApiError.Server(code, response.code)
                }
                // Unit calls ignore the body entirely, so an empty or non-JSON success reply is
                // accepted.
                if (serializer == Unit.serializer()) return@use Unit as T
                try {
                    json.decodeFromString(serializer, body)
                } catch (_: IllegalArgumentException) {
                    throw ApiError.InvalidResponse
                }
            }
        } catch (error: ApiError) {
            // ApiError values raised above pass through unchanged, ahead of the IOException
            // branch.
            throw error
        } catch (_: IOException) {
            // Connection failures and timeouts all collapse into Network.
            throw ApiError.Network
        }
    }

    companion object {
        const val APP_PLATFORM = "android"
        const val APP_PLATFORM_HEADER = "X-App-Platform"
        const val APP_VERSION_HEADER = "X-App-Version"
        /**
         * IDS_PER_REQUEST caps the ids per batched query in games, users and exchanges.
         * OWNERS_PER_REQUEST caps the owner ids per POST in gamesShared.
         */
        const val IDS_PER_REQUEST = 100
        const val OWNERS_PER_REQUEST = 30
        const val MAX_OFFERED_GAMES = 5

        /** Setting (a system property) with the http URL of a server on this machine, for development. */
        const val LOCAL_SERVER_SETTING = "app.galvaza.server"
        /**
         * Empty when the property is unset.
         */
        val localServer: String get() = System.getProperty(LOCAL_SERVER_SETTING).orEmpty()

        private val jsonMediaType = "application/json".toMediaType()

        /**
         * Unknown keys are ignored. coerceInputValues replaces nulls for non-null fields, and
         * unknown enum values, with the property defaults. With explicitNulls off, null fields are
         * omitted when encoding and missing nullable fields decode as null.
         */
        val json = Json {
            ignoreUnknownKeys = true
            coerceInputValues = true
            explicitNulls = false
        }

        /**
         * Resolved once, on first use. When the local server property is set and parses as an http
         * or https URL it wins; otherwise the fixed host is used. The same value is passed for
         * emulator and device, so the emulator check does not change the result here.
         */
        val defaultBaseUrl: HttpUrl by lazy {
            localDevelopmentUrl(
                emulatorValue = localServer,
                deviceValue = localServer,
                debug = localServer.isNotEmpty(),
                emulator = runningOnEmulator,
            ) ?: baseUrl("service.example")
        }

        /** Shared client that takes its tokens from [AuthManager] and reports to [Session]. */
        val shared: ApiClient by lazy {
            // Uses the default baseUrl, a new OkHttpClient and the default appVersion.
            ApiClient(
                idToken = { forceRefresh -> AuthManager.idToken(forceRefresh) },
                accountSuspended = { Session.accountSuspended() },
                updateRequired = { Session.updateRequired() },
            )
        }

        fun baseUrl(hostname: String?): HttpUrl {
            // A null, empty or blank hostname yields a placeholder host under the reserved
            // .invalid domain, which never resolves. Whitespace is trimmed and https is always
            // used.
            val configured = hostname.orEmpty().trim().ifEmpty { "api-hostname-not-configured.invalid" }
            return "https://$configured".toHttpUrl()
        }

        fun localDevelopmentUrl(
            emulatorValue: String?,
            deviceValue: String?,
            debug: Boolean,
            emulator: Boolean,
        ): HttpUrl? {
            if (!debug) return null
            return (if (emulator) emulatorValue else deviceValue)
                ?.trim()
                ?.takeIf(String::isNotEmpty)
                ?.toHttpUrlOrNull()
        }

        /**
         * True for the emulator hardware names ranchu or goldfish, or for a product starting with
         * sdk_. It is re-read on every access.
         */
        private val runningOnEmulator: Boolean
            get() = Build.HARDWARE in setOf("ranchu", "goldfish") ||
                Build.PRODUCT?.startsWith("sdk_") == true

        /** Merges per-batch results, combining the nearby owner and wishlister ids of games listed more than once. */
        fun mergeSharedGames(batches: List<List<ApiGame>>): List<ApiGame> {
            // LinkedHashMap keeps games in the order of their first appearance across all batches.
            val merged = LinkedHashMap<String, ApiGame>()
            for (game in batches.flatten()) {
                val existing = merged[game.id]
                // A repeat keeps every other field of the first copy and only unions the two id
                // lists. For example, owners [a] and then [a, b] merge to [a, b].
                merged[game.id] = existing?.copy(
                    nearbyOwnerIds = (existing.nearbyOwnerIds + game.nearbyOwnerIds).distinct(),
                    nearbyWishlisterIds = (existing.nearbyWishlisterIds + game.nearbyWishlisterIds).distinct(),
                ) ?: game
            }
            return merged.values.toList()
        }
    }
}
