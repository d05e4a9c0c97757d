/*
 * Wraps the app's JSON HTTP API in suspend functions, one per endpoint, which build OkHttp
 * requests against DEFAULT_BASE and return parsed JSONObject, JSONArray or raw text. Every call
 * goes through execute, which picks a Wi-Fi-tuned or LTE-tuned client and retries once on the LTE
 * client after an IOException or a 500–504 response. On a 401 it refreshes the tokens under a
 * mutex and retries the request once. GET responses go through ApiCache, and every POST clears the
 * cached account data first. The tokens live in SessionStore, which tryRefresh reads and updates.
 */
package ru.welbezo.app

import android.content.Context
import android.os.Build
import android.util.Log
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import ru.welbezo.app.chrome.ApiCache
import ru.welbezo.app.ui.ReferralInvite
import ru.welbezo.app.vpn.ControlPlaneSocketFactory
import ru.welbezo.app.vpn.LteEntry
import ru.welbezo.app.vpn.shouldUseCloudflareEntry

class ApiClient(
    private val session: SessionStore,
    private val context: Context,
) {
    /**
     * Content type for every JSON body sent by post and by the token refresh.
     */
    private val jsonType = "application/json; charset=utf-8".toMediaType()

    /**
     * Client used when the LTE entry is not selected. Redirects are disabled, so a 3xx reaches
     * execute as a plain error code. Connections go through ControlPlaneSocketFactory and names
     * resolve through RuEntryDns.
     */
    private val wifiHttp = OkHttpClient.Builder()
        .socketFactory(ControlPlaneSocketFactory(context))
        .followRedirects(false)
        .followSslRedirects(false)
        .connectTimeout(4, TimeUnit.SECONDS)
        .readTimeout(35, TimeUnit.SECONDS)
        .dns(RuEntryDns)
        .build()

    /**
     * Same setup as wifiHttp but with an 8 s connect timeout. It is used when the LTE entry is
     * active and for every fallback retry.
     */
    private val lteHttp = OkHttpClient.Builder()
        .socketFactory(ControlPlaneSocketFactory(context))
        .followRedirects(false)
        .followSslRedirects(false)
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(35, TimeUnit.SECONDS)
        .dns(RuEntryDns)
        .build()

    /**
     * Built from wifiHttp, so OkHttp shares its connection pool. The 6 s callTimeout caps the
     * whole refresh exchange, so a stalled first route gives up quickly and the second route still
     * has time.
     */
    val refreshOriginHttp by lazy {
        wifiHttp.newBuilder()
            .connectTimeout(3, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.SECONDS)
            .callTimeout(6, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Makes concurrent 401s run only one refresh. The others wait and then reuse the tokens that
     * refresh saved.
     */
    private val refreshMutex = Mutex()

    private fun baseUrl(): String {
        // Оба маршрута сейчас ведут на один и тот же адрес.
        usingLteEntry()
        return DEFAULT_BASE
    }

    /**
     * Decided from the context on every call and never cached, so the route can change between two
     * requests.
     */
    private fun usingLteEntry(): Boolean = shouldUseCloudflareEntry(context)

    private fun http(): OkHttpClient = if (usingLteEntry()) lteHttp else wifiHttp

    /**
     * Runs the blocking OkHttp call on the IO dispatcher. `use` closes the response, and a missing
     * body becomes "". Network failures surface as IOException to the caller.
     */
    private suspend fun executeCall(client: OkHttpClient, request: Request): Pair<Int, String> =
        withContext(Dispatchers.IO) {
            client.newCall(request).execute().use { response -> response.code to response.body?.string().orEmpty() }
        }

    /**
     * Rebuilds the URL on DEFAULT_BASE from an already-encoded path and query and adds a leading
     * slash if it is missing. For example, ("v1/plans", null) gives DEFAULT_BASE + "/v1/plans",
     * and ("/v1/app/version", "platform=android") keeps the query after "?".
     */
    private fun toLteUrl(path: String, query: String?): String {
        val p = if (path.startsWith("/")) path else "/$path"
        return if (query.isNullOrBlank()) "$DEFAULT_BASE$p" else "$DEFAULT_BASE$p?$query"
    }

    /**
     * retryIndex 0 is the first attempt and 1 is the LTE retry. Only attempt 0 may fall back, so
     * there is at most one network retry. The single 401 retry passes allowRefresh = false, so it
     * cannot loop.
     */
    private suspend fun execute(request: Request, allowRefresh: Boolean = true, retryIndex: Int = 0): String {
        val client = if (retryIndex == 1) lteHttp else http()
        val code: Int
        val body: String
        try {
            val executed = executeCall(client, request)
            code = executed.first
            body = executed.second
        } catch (e: IOException) {
            val path = request.url.encodedPath
            val query = request.url.encodedQuery
            // Falls back only from the Wi-Fi route. The remembered DNS choice is dropped first so
            // later requests resolve again.
            if (retryIndex == 0 && !usingLteEntry() && LteEntry.isConfigured) {
                RuEntryDns.forgetWinner()
                return execute(request.newBuilder().url(toLteUrl(path, query)).build(), allowRefresh, retryIndex = 1)
            }
            throw e
        }
        // An empty 2xx body becomes "{}" so that callers building a JSONObject do not fail.
        // Callers building a JSONArray still need a real array body.
        if (code in 200..299) return body.ifBlank { "{}" }
        // A 5xx on the LTE route or on the retry itself drops through to the error handling below.
        if (code in 500..504 && retryIndex < 2) {
            val path = request.url.encodedPath
            val query = request.url.encodedQuery
            if (retryIndex == 0 && !usingLteEntry() && LteEntry.isConfigured) {
                return execute(request.newBuilder().url(toLteUrl(path, query)).build(), allowRefresh, retryIndex = 1)
            }
        }
        // Refreshes only if the request carried a token. The outcome maps to: success, which
        // retries; an invalid refresh token, which throws SessionExpiredException; or an
        // unreachable server, which throws IOException.
        if (code == 401 && allowRefresh && request.header("Authorization") != null) {
            when (tryRefresh()) {
                RefreshOutcome.Success -> Unit
                RefreshOutcome.Invalid -> throw SessionExpiredException()
                RefreshOutcome.Unavailable -> throw IOException("refresh unavailable")
            }
            // Re-reads the token that tryRefresh just saved. If it is blank, the code falls
            // through and the 401 is reported as an ApiException.
            val access = session.accessTokenValue()
            if (!access.isNullOrBlank()) {
                val retry = request.newBuilder()
                    .header("Authorization", "Bearer $access")
                    .build()
                return execute(retry, allowRefresh = false, retryIndex = retryIndex)
            }
        }
        // A 409 body that parseDeviceLimit recognizes is thrown as its own exception so the caller
        // can offer device selection. Any other 409 falls through to ApiException.
        if (code == 409) {
            parseDeviceLimit(body)?.let { throw it }
        }
        throw ApiException(code, friendlyApiError(body.ifBlank { "http_$code" }))
    }

    /**
     * A cache hit skips the network and the token entirely. The cache key is the path including
     * its query, and only successful bodies are stored.
     */
    private suspend fun get(path: String): JSONObject {
        ApiCache.cached(path)?.let { return JSONObject(it) }
        val body = getRaw(path)
        val json = JSONObject(body)
        ApiCache.store(path, body)
        return json
    }

    private suspend fun getRaw(path: String): String {
        val access = session.accessTokenValue()
        return execute(
            Request.Builder()
                .url(baseUrl() + path)
                .method("GET", null)
                .apply { if (!access.isNullOrBlank()) header("Authorization", "Bearer $access") }
                .build(),
        )
    }

    private suspend fun post(path: String, body: JSONObject, auth: Boolean = true): JSONObject {
        // Cleared before sending, so stale account data is dropped even if the request then fails.
        ApiCache.clearAccount()
        val access = if (auth) session.accessTokenValue() else null
        val text = execute(
            Request.Builder()
                .url(baseUrl() + path)
                .method("POST", body.toString().toRequestBody(jsonType))
                .apply { if (!access.isNullOrBlank()) header("Authorization", "Bearer $access") }
                .build(),
        )
        return JSONObject(text)
    }

    /**
     * Never throws for network or parse errors; all of them become Unavailable. Invalid is
     * returned only for a 401/403 from the server, or when another refresh replaced the token and
     * left no access token.
     */
    private suspend fun tryRefresh(): RefreshOutcome {
        val refresh = session.refreshTokenValue()
        if (refresh.isNullOrBlank()) return RefreshOutcome.Unavailable
        // Compares the token read before the lock with the one read inside it. A difference means
        // another coroutine refreshed while this one waited, so no second network refresh is sent.
        return refreshMutex.withLock {
            val currentRefresh = session.refreshTokenValue()
            if (currentRefresh != refresh) {
                return@withLock session.accessTokenValue()?.takeIf { it.isNotBlank() }
                    ?.let { RefreshOutcome.Success }
                    ?: RefreshOutcome.Invalid
            }
            // A malformed base URL makes the builder throw, and that case counts as Unavailable.
            val refreshRequest = try {
                Request.Builder()
                    .url(baseUrl() + "/v1/auth/refresh")
                    .method("POST", JSONObject().put("refresh_token", refresh).toString().toRequestBody(jsonType))
                    .build()
            } catch (_: Exception) {
                RuEntryDns.forgetWinner()
                return@withLock RefreshOutcome.Unavailable
            }
            try {
                // First route: the LTE client when LTE is active, otherwise refreshOriginHttp with
                // its short timeouts. A thrown error leaves originResult null.
                val originResult = try {
                    val client = if (usingLteEntry()) lteHttp else refreshOriginHttp
                    executeCall(client, refreshRequest)
                } catch (e: Exception) {
                    Log.w("WelbeZo", "refresh origin failed ${e.javaClass.simpleName}: ${e.message}")
                    null
                }
                // The second route is tried only from Wi-Fi, and only if the first result is null
                // or not a 2xx/401/403. Example: origin returns 502, the second route returns 200
                // with tokens, and the second route's result is chosen.
                val cfResult = if (originResult.isUsable() || usingLteEntry()) null else fromCloudflare(refreshRequest)
                // The second route's result is taken whenever one exists, even a 5xx. Only when
                // there is none does the unusable first result decide, and that result maps to
                // Unavailable.
                val chosen = when {
                    originResult.isUsable() -> originResult
                    cfResult != null -> cfResult
                    else -> originResult
                }
                Log.i("WelbeZo", "refresh origin=${originResult?.first} cf=${cfResult?.first} chosen=${chosen?.first} lte=${usingLteEntry()}")
                when {
                    chosen == null -> RefreshOutcome.Unavailable
                    chosen.first == 401 || chosen.first == 403 -> RefreshOutcome.Invalid
                    chosen.first !in 200..299 -> RefreshOutcome.Unavailable
                    chosen.second.isBlank() -> RefreshOutcome.Unavailable
                    else -> {
                        val data = JSONObject(chosen.second)
                        val newAccess = data.optString("access_token")
                        val newRefresh = data.optString("refresh_token")
                        // Tokens are saved only as a pair. A 2xx response missing either token
                        // leaves the old ones in place.
                        if (newAccess.isBlank() || newRefresh.isBlank()) {
                            RefreshOutcome.Unavailable
                        } else {
                            session.saveTokens(newAccess, newRefresh)
                            RefreshOutcome.Success
                        }
                    }
                }
            } catch (_: Exception) {
                RuEntryDns.forgetWinner()
                RefreshOutcome.Unavailable
            }
        }
    }

    /**
     * Returns null when LteEntry is not configured or the call fails, and tryRefresh then keeps
     * the first result. The URL is always the refresh path, whatever the request held.
     */
    private suspend fun fromCloudflare(request: Request): Pair<Int, String>? {
        if (!LteEntry.isConfigured) return null
        val lteRequest = request.newBuilder()
            .url(toLteUrl("/v1/auth/refresh", null))
            .build()
        return runCatching {
            // A new builder on every call; it shares lteHttp's pool and adds an 8 s cap on the
            // whole call.
            val client = lteHttp.newBuilder()
                .callTimeout(8, TimeUnit.SECONDS)
                .build()
            executeCall(client, lteRequest)
        }.getOrElse {
            Log.w("WelbeZo", "refresh cf failed ${it.javaClass.simpleName}: ${it.message}")
            null
        }
    }

    /** Ответ сервера пригоден для решения: 2xx, 401 или 403. */
    private fun Pair<Int, String>?.isUsable(): Boolean =
        this != null && (this.first in 200..299 || this.first == 401 || this.first == 403)

    /** Предпрогрев DNS выбора маршрута. */
    fun warmWifiEntry() {
        runCatching { RuEntryDns.lookup("203.0.113.1") }
    }

    /** Дропнуть пул соединений (следующие запросы пойдут по новым соединениям). */
    fun evictConnectionPool() {
        // wifiHttp and lteHttp are emptied here. refreshOriginHttp shares wifiHttp's pool and is
        // emptied with it.
        runCatching {
            wifiHttp.connectionPool.evictAll()
            lteHttp.connectionPool.evictAll()
        }
    }

    /**
     * A proactive check before calls that need a valid token. It refreshes only when
     * AccessJwt.expired says so for the current Unix time in seconds, and it fails the same way a
     * 401 refresh does.
     */
    suspend fun ensureFreshAccess() {
        if (!AccessJwt.expired(session.accessTokenValue(), System.currentTimeMillis() / 1000)) return
        when (tryRefresh()) {
            RefreshOutcome.Success -> Unit
            RefreshOutcome.Invalid -> throw SessionExpiredException()
            RefreshOutcome.Unavailable -> throw IOException("refresh unavailable")
        }
    }

    suspend fun requestCode(email: String, fingerprint: String): JSONObject {
        val deviceName = Build.MODEL.ifBlank { "Android" }
        return post(
            "/v1/auth/request-code",
            JSONObject()
                .put("email", email)
                .put("device_fingerprint", fingerprint)
                .put("device_platform", "android")
                .put("device_name", deviceName),
            auth = false,
        )
    }

    suspend fun verify(email: String, code: String, fingerprint: String, rememberDevice: Boolean): JSONObject {
        val deviceName = Build.MODEL.ifBlank { "Android" }
        return post(
            "/v1/auth/verify",
            JSONObject()
                .put("email", email)
                .put("code", code)
                .put("device_fingerprint", fingerprint)
                .put("device_platform", "android")
                .put("device_name", deviceName)
                .put("remember_device", rememberDevice)
                .also { ReferralInvite.decorate(it) },
            auth = false,
        )
    }

    suspend fun serviceLogin(email: String?, password: String, fingerprint: String): JSONObject {
        val deviceName = Build.MODEL.ifBlank { "Android" }
        val payload = JSONObject()
            .put("password", password)
            .put("device_fingerprint", fingerprint)
            .put("device_platform", "android")
            .put("device_name", deviceName)
        // The email is added only if it is present, so a password-only login sends no email field.
        if (!email.isNullOrBlank()) payload.put("email", email)
        payload.put("remember_device", true)
        return post("/v1/auth/login", payload, auth = false)
    }

    suspend fun resolveDeviceLimit(resolveToken: String, disconnectDeviceId: String): JSONObject =
        post(
            "/v1/auth/resolve-device-limit",
            JSONObject()
                .put("resolve_token", resolveToken)
                .put("disconnect_device_id", disconnectDeviceId),
            auth = false,
        )

    suspend fun account() = get("/v1/account")

    suspend fun featureFlags(): JSONObject = get("/v1/feature-flags")

    suspend fun appVersion(): JSONObject = get("/v1/app/version?platform=android")

    /**
     * Returns the raw text, bypassing ApiCache, so plans are always fetched fresh.
     */
    suspend fun plans() = getRaw("/v1/plans")

    suspend fun vpnStatus() = get("/v1/vpn/status")

    suspend fun pauseLists() = get("/v1/vpn/pause-lists")

    suspend fun connectConfig(wgPublicKey: String) =
        post("/v1/vpn/connect-config", JSONObject().put("wg_public_key", wgPublicKey))

    suspend fun logoutAll() {
        post("/v1/auth/logout-all", JSONObject())
    }

    /**
     * A blank 2xx body comes back as "{}" and makes JSONArray throw a JSONException.
     */
    suspend fun devices(): JSONArray =
        JSONArray(getRaw("/v1/devices"))

    suspend fun unlinkDevice(deviceId: String) {
        val access = session.accessTokenValue()
        execute(
            Request.Builder()
                .url(baseUrl() + "/v1/devices/$deviceId")
                .delete()
                .apply { if (!access.isNullOrBlank()) header("Authorization", "Bearer $access") }
                .build(),
        )
    }

    suspend fun payments(): JSONArray =
        JSONArray(getRaw("/v1/payments"))

    /**
     * Two steps in order: create the top-up, then request a payment for its id. A missing
     * payment_id is sent as "", and a missing confirmation_url is returned as "".
     */
    suspend fun buyPlan(planId: String): String {
        val topup = post("/v1/topups", JSONObject().put("plan_id", planId))
        val paymentId = topup.optString("payment_id")
        val payment = post("/v1/payments/yookassa", JSONObject().put("payment_id", paymentId))
        return payment.optString("confirmation_url")
    }

    suspend fun billingTraffic() = get("/v1/billing/traffic")

    suspend fun billingCatalog() = get("/v1/billing/catalog")

    suspend fun billingExtraPackages() = get("/v1/billing/extra-packages")

    suspend fun gameState() = get("/v1/game/state")

    suspend fun tap(taps: Int = 1) =
        post("/v1/game/tap", JSONObject().put("taps", taps))

    suspend fun cards(): JSONArray =
        JSONArray(getRaw("/v1/game/cards"))

    suspend fun upgradeCard(cardId: String) =
        post("/v1/game/cards/$cardId/upgrade", JSONObject())

    suspend fun quests(): JSONArray =
        JSONArray(getRaw("/v1/game/quests"))

    suspend fun claimQuest(questId: String) =
        post("/v1/game/quests/$questId/claim", JSONObject())

    /**
     * A literal "null" body maps to no season.
     */
    suspend fun season(): JSONObject? = getRaw("/v1/game/season").let { raw ->
        if (raw.isBlank() || raw == "null") null else JSONObject(raw)
    }

    suspend fun claimSeason() =
        post("/v1/game/season/claim", JSONObject())

    suspend fun leaderboard(): JSONArray =
        JSONArray(getRaw("/v1/game/leaderboard"))

    suspend fun referral() = get("/v1/game/referral")

    suspend fun prestige() =
        post("/v1/game/prestige", JSONObject())

    suspend fun shopItems(): JSONArray =
        JSONArray(getRaw("/v1/game/shop/items"))

    suspend fun shopPurchase(itemId: String) =
        post("/v1/game/shop/purchase", JSONObject().put("item_id", itemId))

    suspend fun shopExchange(gbAmountMb: Int) =
        post("/v1/game/shop/exchange", JSONObject().put("gb_amount_mb", gbAmountMb))

    suspend fun supportThreads(): JSONArray =
        JSONArray(getRaw("/v1/support/threads"))

    suspend fun supportMessages(threadId: String): JSONArray =
        JSONArray(getRaw("/v1/support/threads/$threadId/messages"))

    suspend fun createSupportThread(subject: String?, body: String): JSONObject =
        post(
            "/v1/support/threads",
            JSONObject()
                .put("subject", subject)
                .put("body", body),
        )

    suspend fun sendSupportMessage(threadId: String, body: String): JSONObject =
        post(
            "/v1/support/threads/$threadId/messages",
            JSONObject().put("body", body),
        )

    companion object {
        // Can be overridden by the JVM system property welbezo.api.base. toLteUrl also builds on
        // this base, so both routes share one address and differ only in the client used.
        val DEFAULT_BASE: String = System.getProperty("welbezo.api.base", "https://203.0.113.1")
        const val ORIGIN_V4 = "203.0.113.2"
    }
}
