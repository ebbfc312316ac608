// Part of the stand-in backend (see StandInServer): profiles, the games catalogue, libraries, people
// nearby, new games, share asks and reports, kept in memory and written from ApiClient's calls.
package stubs.server

import app.galvaza.api.ApiGame
import app.galvaza.api.ApiProfile
import app.galvaza.api.ApiPublicProfile
import app.galvaza.api.City
import app.galvaza.api.CityOptions
import app.galvaza.api.CityStats
import app.galvaza.api.DeviceToken
import app.galvaza.api.ExchangeIds
import app.galvaza.api.GameCreate
import app.galvaza.api.GamesResponse
import app.galvaza.api.IgdbSearchGame
import app.galvaza.api.IgdbSearchResponse
import app.galvaza.api.LatestArrival
import app.galvaza.api.Markers
import app.galvaza.api.MatchesResponse
import app.galvaza.api.NearbyMatch
import app.galvaza.api.NewGame
import app.galvaza.api.NewGameLists
import app.galvaza.api.OwnerIds
import app.galvaza.api.ProfileCreate
import app.galvaza.api.ProfilePatch
import app.galvaza.api.ReportCreate
import app.galvaza.api.SearchQuery
import app.galvaza.api.ShareAsksResponse
import app.galvaza.api.ShareOffer
import app.galvaza.api.ShareOfferBody
import app.galvaza.api.StatusBody
import app.galvaza.api.UserIdsResponse
import app.galvaza.api.UsernameAvailabilityResponse
import app.galvaza.api.UsersResponse
import app.galvaza.api.ApiExchange.Companion.ACCEPTED
import app.galvaza.api.ApiExchange.Companion.CANCELLED
import app.galvaza.api.ApiExchange.Companion.PENDING
import app.galvaza.model.Console
import app.galvaza.ui.profilecode.ProfileLinks
import com.google.firebase.auth.FirebaseUser
import java.time.Instant
import java.time.temporal.ChronoUnit
import kotlin.random.Random

/** The current time in whole milliseconds, the precision the app keeps of the server's instants. */
fun now(): Instant = Instant.now().truncatedTo(ChronoUnit.MILLIS)

/** A member's profile and library. */
class Profile(val id: String, val email: String?) {
    var username: String? = null
    var displayName: String? = null
    val consoles = LinkedHashSet<String>()
    var city: City? = null
    var visibleLocation: String? = null
    var currencyCode: String? = null
    var successfulExchanges = 0
    var publicProfile = false
    var publicWishlist = false
    var newGamesAlerts: String? = null
    var timeZone: String? = null
    /** Game id to status (wishlisted, shared or owned). */
    val games = LinkedHashMap<String, String>()
    val offers = mutableMapOf<String, ShareOffer>()
    /** When each shared game was put up for share, for the new-games lists. */
    val sharedSince = mutableMapOf<String, Instant>()
    val favorites = LinkedHashSet<String>()
    val blocks = LinkedHashSet<String>()
    val devices = LinkedHashSet<String>()
    /** Who asked this member to share games, and whether the member has seen it. */
    val shareAsks = LinkedHashMap<String, Boolean>()
    var exchangesRevision = 0

    val name: String get() = displayName ?: username ?: ""
    val slug: String? get() = username?.let(ProfileLinks::slug)

    fun ids(status: String): List<String> = games.filterValues { it == status }.keys.toList()

    /** Takes a game out of the library, with its offer. */
    fun drop(gameId: String) {
        games.remove(gameId)
        offers.remove(gameId)
        sharedSince.remove(gameId)
    }
}

class Backend {
    internal val profiles = LinkedHashMap<String, Profile>()
    internal val games = LinkedHashMap<String, ApiGame>()
    internal val exchanges = LinkedHashMap<String, Exchange>()
    private val reports = mutableListOf<Pair<String, ReportCreate>>()
    private val cityOptions: CityOptions? = resource("cities.json")
    private val igdb: List<IgdbSearchGame> = resource("igdb.json") ?: emptyList()
    private val routes = mutableListOf<Route>()

    internal class Route(val method: String, val pattern: List<String>, val auth: Boolean, val handler: Call.() -> String)

    /** Runs the route for [method] and the call's path, after checking the caller's token. */
    fun answer(method: String, call: Call, authorization: String?): String {
        val route = routes.firstOrNull { it.method == method && bind(it, call) } ?: fail(404, "not_found")
        if (route.auth) identify(call, authorization)
        return route.handler(call)
    }

    private fun bind(route: Route, call: Call): Boolean {
        if (route.pattern.size != call.segments.size) return false
        call.params.clear()
        return route.pattern.zip(call.segments).all { (part, segment) ->
            if (part.startsWith("{")) call.params[part.trim('{', '}')] = segment
            part.startsWith("{") || part == segment
        }
    }

    /** Accepts the ID tokens the Firebase Auth stand-in issues: `stand-in-id-token:<uid>:<email>`. */
    private fun identify(call: Call, authorization: String?) {
        // A real Firebase ID token is a signed JWT whose uid and email a server reads only after
        // verifying the signature. Here both are split straight out of the token text with no
        // signature check, so any token that carries the prefix and a uid of 1 to 128 letters and
        // digits is accepted.
        val parts = authorization?.removePrefix("Bearer ")
            ?.takeIf { it.startsWith(FirebaseUser.TOKEN_PREFIX) }
            ?.removePrefix(FirebaseUser.TOKEN_PREFIX)
            ?.split(':', limit = 2)
        call.uid = parts?.first()?.takeIf(UID::matches) ?: fail(401, "unauthorized")
        call.email = parts.getOrNull(1)?.takeIf { it.isNotEmpty() }
        val banned = System.getProperty(StandInServer.BANNED_SETTING).orEmpty().split(',')
        if (call.email != null && call.email in banned) fail(403, "account_banned")
    }

    internal fun route(method: String, path: String, auth: Boolean = true, handler: Call.() -> String) {
        routes += Route(method, path.split('/').filter { it.isNotEmpty() }, auth, handler)
    }

    /** The caller's profile. */
    internal val Call.me: Profile get() = profiles[uid] ?: fail(404, "profile_not_found")

    internal fun user(id: String): Profile = profiles[id] ?: fail(404, "user_not_found")

    internal fun visible(a: Profile, b: Profile) = b.id !in a.blocks && a.id !in b.blocks

    /** Other members in [me]'s city that neither blocked the other. */
    private fun neighbours(me: Profile): List<Profile> = profiles.values.filter {
        it !== me && me.city != null && sameCity(it.city, me.city) && visible(me, it)
    }

    private fun sameCity(a: City?, b: City?) =
        a != null && b != null && a.countryCode == b.countryCode && a.name.equals(b.name, ignoreCase = true)

    init {
        profileRoutes()
        gameRoutes()
        peopleRoutes()
        exchangeRoutes()
    }

    private fun profileRoutes() {
        route("GET", "/public/username-available", auth = false) {
            val problem = usernameProblem(query["u"].orEmpty().trim(), null)
            reply(UsernameAvailabilityResponse(problem == null, problem?.let { mapOf("username_invalid" to "malformed", "username_reserved" to "reserved")[it] ?: "taken" }))
        }
        route("GET", "/me") { reply(me.api()) }
        route("POST", "/me") { reply(profiles[uid]?.api() ?: createProfile(body<ProfileCreate>().username)) }
        route("PATCH", "/me") { reply(update(me, body<ProfilePatch>())) }
        for ((method, on) in listOf("PUT" to true, "DELETE" to false)) {
            route(method, "/me/consoles/{platformId}") {
                me.consoles.apply { if (on) add(param("platformId")) else remove(param("platformId")) }
                reply(me.api())
            }
            route(method, "/me/favorites/{userId}") {
                val other = param("userId")
                if (on) me.favorites += user(other).id else me.favorites -= other
                reply(me.api())
            }
            route(method, "/me/blocks/{userId}") {
                val other = param("userId")
                if (on) me.blocks += user(other).id else me.blocks -= other
                if (on) me.favorites -= other
                reply(me.api())
            }
            route(method, "/me/devices") {
                val token = body<DeviceToken>().token
                if (on) me.devices += token else me.devices -= token
                "{}"
            }
        }
        route("DELETE", "/me") {
            val me = me
            // Open exchanges end with the account; the other side sees them cancelled.
            exchanges.values.filter { me.id in it.parties && it.status in setOf(PENDING, ACCEPTED) }
                .forEach { it.status = CANCELLED; changed(it) }
            profiles.remove(me.id)
            profiles.values.forEach { it.favorites -= me.id; it.shareAsks -= me.id }
            "{}"
        }
        route("GET", "/me/markers") {
            val me = me
            val mine = exchanges.values.filter { me.id in it.parties }
            reply(Markers(mine.count { it.status == PENDING && it.awaitedId == me.id }, mine.count { it.chatOpen && it.unread(me.id) }))
        }
        route("GET", "/cities") { reply(cityOptions ?: fail(404, "not_found")) }
        route("GET", "/cities/stats") {
            val city = City("", query["countryCode"].orEmpty().uppercase(), query["city"].orEmpty().trim())
            val members = profiles.values.filter { sameCity(it.city, city) }
            reply(CityStats(members.size, members.sumOf { it.successfulExchanges }))
        }
    }

    private fun Call.createProfile(username: String?): ApiProfile {
        if (email != null && profiles.values.any { it.email.equals(email, ignoreCase = true) }) fail(409, "email_taken")
        val profile = Profile(uid, email)
        username?.trim()?.takeIf { it.isNotEmpty() }?.let {
            checkUsername(it, profile)
            profile.username = it
        }
        profiles[uid] = profile
        return profile.api()
    }

    /** Checks the whole patch before changing anything, so a refused patch changes nothing. */
    private fun update(me: Profile, patch: ProfilePatch): ApiProfile {
        val username = patch.username?.trim()?.takeIf { it != me.username }?.also { checkUsername(it, me) }
        val displayName = patch.displayName?.trim()?.also {
            if (it.length > 30 || it.any(Char::isISOControl)) fail(400, "display_name_invalid")
            if (it.lowercase() in RESERVED) fail(409, "display_name_reserved")
        }
        patch.newGamesAlerts?.let { if (it !in ALERT_MODES) fail(400, "invalid_request") }
        patch.location?.let {
            if (it.countryCode.isBlank() || it.city.isBlank() || !Regex("[A-Za-z]{3}").matches(it.currencyCode)) fail(400, "invalid_request")
        }
        username?.let { me.username = it }
        displayName?.let { me.displayName = it.ifEmpty { null } }
        patch.location?.let { location ->
            val countryCode = location.countryCode.uppercase()
            me.city = cityOptions?.cities?.firstOrNull { sameCity(it, City("", countryCode, location.city.trim())) }
                ?: City("${countryCode.lowercase()}-${ProfileLinks.slug(location.city)}", countryCode, location.city.trim())
            me.visibleLocation = location.visibleLocation
            me.currencyCode = location.currencyCode.uppercase()
        }
        patch.publicProfile?.let { me.publicProfile = it }
        patch.publicWishlist?.let { me.publicWishlist = it }
        patch.timeZone?.let { me.timeZone = it }
        patch.newGamesAlerts?.let { me.newGamesAlerts = it }
        patch.consoles?.let { me.consoles.clear(); me.consoles += it }
        return me.api()
    }

    private fun checkUsername(name: String, self: Profile) {
        usernameProblem(name, self)?.let { fail(if (it == "username_invalid") 400 else 409, it) }
    }

    /** Usernames are letters, digits and underscores; two that make the same profile-link slug clash. */
    private fun usernameProblem(name: String, self: Profile?): String? = when {
        !USERNAME.matches(name) -> "username_invalid"
        name.lowercase() in RESERVED -> "username_reserved"
        profiles.values.any { it !== self && it.slug == ProfileLinks.slug(name) } -> "username_taken"
        else -> null
    }

    private fun Profile.api(): ApiProfile {
        val mine = exchanges.values.filter { id in it.parties }
        return ApiProfile(
            id = id,
            email = email,
            username = username,
            displayName = displayName,
            consoles = consoles.toList(),
            city = city,
            visibleLocation = visibleLocation,
            currencyCode = currencyCode,
            successfulExchangesCount = successfulExchanges,
            publicProfile = publicProfile,
            publicWishlist = publicWishlist,
            publicPageUrl = slug?.let { "https://$PUBLIC_PAGES/$it" },
            newGamesAlerts = newGamesAlerts,
            timeZone = timeZone,
            profileLinkUrl = slug?.let { "https://${ProfileLinks.OPEN_HOST}/$it" },
            gameIds = games.entries.groupBy({ it.value }, { it.key }),
            shareOffers = offers.toMap(),
            favoriteUserIds = favorites.toList(),
            blockedUserIds = blocks.toList(),
            exchangeIds = ExchangeIds(
                mine.filter { it.status == PENDING }.map { it.id },
                mine.filter { it.status == ACCEPTED }.map { it.id },
                mine.filter { it.status != PENDING && it.status != ACCEPTED }.map { it.id },
            ),
            exchangesRevision = exchangesRevision.toString(),
        )
    }

    /** [target] as [viewer] sees it; a member who blocked the viewer shows no games. */
    private fun public(target: Profile, viewer: Profile?): ApiPublicProfile {
        val blockedMe = viewer != null && viewer.id in target.blocks
        return ApiPublicProfile(
            id = target.id,
            username = target.username,
            displayName = target.displayName,
            consoles = target.consoles.toList(),
            city = target.city,
            visibleLocation = target.visibleLocation,
            currencyCode = target.currencyCode,
            successfulExchangesCount = target.successfulExchanges,
            gameIds = if (blockedMe) emptyMap() else target.games.entries.groupBy({ it.value }, { it.key }),
            shareOffers = if (blockedMe) emptyMap() else target.offers.toMap(),
            blockedMe = blockedMe,
            blockedByMe = viewer?.blocks?.contains(target.id) == true,
            isFavorite = viewer?.favorites?.contains(target.id) == true,
            askedForGamesForShare = viewer != null && viewer.id in target.shareAsks,
        )
    }

    /** The game with the caller's neighbours who share or wishlist it. */
    internal fun view(game: ApiGame, me: Profile?): ApiGame {
        val near = me?.let(::neighbours).orEmpty()
        return game.copy(
            nearbyOwnerIds = near.filter { it.games[game.id] == SHARED }.map { it.id },
            nearbyWishlisterIds = near.filter { it.games[game.id] == WISHLISTED }.map { it.id },
        )
    }

    private fun Call.views(ids: List<String>) = GamesResponse(ids.distinct().mapNotNull(games::get).map { view(it, profiles[uid]) })

    private fun gameRoutes() {
        route("GET", "/games") { reply(views(query["ids"].orEmpty().split(',').filter { it.isNotEmpty() })) }
        route("GET", "/games/search") {
            val q = query["q"].orEmpty()
            reply(views(games.values.filter { found(q, it.name) }.sortedBy { it.name.lowercase() }.take(50).map { it.id }))
        }
        route("POST", "/games/igdb/search") {
            val q = body<SearchQuery>().q
            reply(IgdbSearchResponse(igdb.filter { found(q, it.name) }.take(20)))
        }
        route("POST", "/games") {
            val create = body<GameCreate>()
            if (create.name.isBlank() || create.platformId.isBlank()) fail(400, "invalid_request")
            // One catalogue entry per IGDB game and platform.
            val game = games.values.firstOrNull { it.igdbId == create.igdbId && it.platformId == create.platformId }
                ?: ApiGame(newId(), create.igdbId, create.platformId, create.name, create.coverUrl, create.coverUrlBig, create.releaseYear, create.summary)
                    .also { games[it.id] = it }
            reply(view(game, profiles[uid]))
        }
        route("POST", "/games/shared-by") {
            val me = profiles[uid]
            val owners = body<OwnerIds>().ownerIds.mapNotNull(profiles::get).filter { me == null || visible(me, it) }
            reply(views(owners.flatMap { it.ids(SHARED) }))
        }
        route("PUT", "/me/games/{id}") {
            val me = me
            val game = games[param("id")] ?: fail(404, "game_not_found")
            val status = body<StatusBody>().status
            if (status !in setOf(WISHLISTED, SHARED, OWNED)) fail(400, "invalid_request")
            if (status != SHARED) me.drop(game.id)
            if (me.games[game.id] != SHARED && status == SHARED) me.sharedSince[game.id] = now()
            me.games[game.id] = status
            reply(me.api())
        }
        route("DELETE", "/me/games/{id}") { me.drop(param("id")); reply(me.api()) }
        route("PUT", "/me/games/{id}/offer") {
            val me = me
            val id = param("id")
            val offer = body<ShareOfferBody>()
            if (me.games[id] != SHARED) fail(409, "game_not_shared")
            if (offer.shareType !in setOf(ShareOffer.SHARE_ONLY, ShareOffer.SHARE_OR_SELL, ShareOffer.SELL_ONLY)) fail(400, "invalid_request")
            val price = if (offer.shareType == ShareOffer.SHARE_ONLY) null else {
                if (me.currencyCode == null) fail(400, "currency_required")
                offer.price?.takeIf { it > 0 } ?: fail(400, "invalid_request")
            }
            me.offers[id] = ShareOffer(offer.shareType, price)
            reply(me.api())
        }
        route("GET", "/new-games") { reply(newGames(me)) }
        route("GET", "/new-games/latest") {
            val lists = newGames(me)
            reply(LatestArrival((lists.games + lists.otherConsoleGames).maxOfOrNull { it.arrivedAt }))
        }
    }

    /**
     * Games neighbours put up for share in the last [NEW_GAMES_DAYS] days that [me] does not hold,
     * newest first, split by whether [me]'s consoles play them.
     */
    private fun newGames(me: Profile): NewGameLists {
        val since = Instant.now().minus(NEW_GAMES_DAYS, ChronoUnit.DAYS)
        val arrivals = mutableMapOf<String, Instant>()
        for (owner in neighbours(me)) {
            for ((id, at) in owner.sharedSince) {
                if (at >= since && me.games[id] != OWNED && me.games[id] != SHARED) arrivals.merge(id, at, ::minOf)
            }
        }
        val listed = arrivals.entries.sortedByDescending { it.value }.mapNotNull { (id, at) ->
            games[id]?.let { NewGame(view(it, me), at.toString(), me.games[id] == WISHLISTED) }
        }
        val (playable, other) = listed.partition { Console.canPlay(it.game.igdbId, it.game.platformId, me.consoles.toList()) }
        return NewGameLists(playable, other)
    }

    private fun peopleRoutes() {
        route("GET", "/users/{id}") { reply(public(user(param("id")), profiles[uid])) }
        route("GET", "/users/by-username/{slug}") {
            val slug = param("slug").lowercase()
            reply(public(profiles.values.firstOrNull { it.slug == slug } ?: fail(404, "user_not_found"), profiles[uid]))
        }
        route("GET", "/users") {
            val ids = query["ids"].orEmpty().split(',').filter { it.isNotEmpty() }.distinct()
            reply(UsersResponse(ids.mapNotNull(profiles::get).map { public(it, profiles[uid]) }))
        }
        route("GET", "/nearby/user-ids") { reply(UserIdsResponse(neighbours(me).map { it.id })) }
        route("GET", "/nearby/matches") {
            val me = me
            reply(MatchesResponse(neighbours(me).mapNotNull { other ->
                val theyShare = other.ids(SHARED).filter { me.games[it] == WISHLISTED }
                val theyWant = other.ids(WISHLISTED).filter { me.games[it] == SHARED }
                if (theyShare.isEmpty() && theyWant.isEmpty()) null
                else NearbyMatch(public(other, me), views(theyShare).games, views(theyWant).games)
            }))
        }
        route("POST", "/reports") {
            val me = me
            val report = body<ReportCreate>()
            val other = user(report.userId)
            if (report.reason.isBlank()) fail(400, "invalid_request")
            reports += me.id to report
            // A safety report also blocks the person, as the app tells the reporter.
            if (report.reason == "safety") {
                me.blocks += other.id
                me.favorites -= other.id
            }
            "{}"
        }
        route("POST", "/users/{id}/share-ask") {
            val me = me
            val other = user(param("id"))
            if (other === me) fail(400, "invalid_request")
            if (!visible(me, other)) fail(403, "blocked")
            if (SHARED in other.games.values) fail(409, "already_sharing")
            other.shareAsks.putIfAbsent(me.id, false)
            "{}"
        }
        route("GET", "/me/share-asks") {
            reply(ShareAsksResponse(me.shareAsks.filterValues { seen -> !seen }.keys.mapNotNull { profiles[it]?.name }))
        }
        route("POST", "/me/share-asks/seen") { me.shareAsks.replaceAll { _, _ -> true }; "{}" }
    }

    /** Whether every word of [query] starts a word of [name], ignoring case and punctuation. */
    private fun found(query: String, name: String): Boolean {
        val words = { text: String -> text.lowercase().split(Regex("[^\\p{L}\\p{N}]+")).filter { it.isNotEmpty() } }
        val wanted = words(query)
        val have = words(name)
        return wanted.isNotEmpty() && wanted.all { w -> have.any { it.startsWith(w) } }
    }

    private inline fun <reified T> resource(name: String): T? =
        Backend::class.java.getResourceAsStream("/stubs/$name")?.use { json.decodeFromString<T>(it.readBytes().decodeToString()) }

    companion object {
        const val WISHLISTED = "wishlisted"
        const val SHARED = "shared"
        const val OWNED = "owned"
        const val NEW_GAMES_DAYS = 30L
        const val PUBLIC_PAGES = "galvaza.example"
        private val UID = Regex("[A-Za-z0-9]{1,128}")
        private val USERNAME = Regex("[A-Za-z0-9_]{3,20}")
        private val RESERVED = setOf("admin", "administrator", "support", "help", "moderator", "galvaza", "playshare", "system", "root")
        private val ALERT_MODES = setOf("allDigest", "wishlistDigest", "wishlistImmediate", "off")

        internal fun newId(): String = (1..20).map { "abcdefghijklmnopqrstuvwxyz0123456789"[Random.nextInt(36)] }.joinToString("")
    }
}

inline fun <reified T> reply(value: T): String = json.encodeToString(value)
