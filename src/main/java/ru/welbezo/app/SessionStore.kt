/*
 * Keeps the signed-in session and VPN settings in one Preferences DataStore. Tokens, the WireGuard
 * key and the cached connect config go through secureValue and storeSecureValue, while plain
 * flags, timestamps and lists are read once with data.first() and written with edit. Only the four
 * public Flow properties follow later changes; they map the shared data stream through top-level
 * helpers. Logout runs through clear: it bumps sessionGeneration under billingSessionLock so
 * inBillingSession drops billing work started earlier, stops the VPN pieces, then wipes the stored
 * session. Connect configs pass through sanitizeConnectCache both when saved and when loaded.
 */
package ru.welbezo.app

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import org.json.JSONObject
import ru.welbezo.app.ui.ReferralInvite
import ru.welbezo.app.ui.SessionUi
import ru.welbezo.app.ui.TrafficAlerts
import ru.welbezo.app.ui.recordTrafficAlert
import ru.welbezo.app.vpn.DirectSites
import ru.welbezo.app.vpn.VpnConnector
import ru.welbezo.app.vpn.VpnMobility
import ru.welbezo.app.vpn.VpnRuntime
import ru.welbezo.app.vpn.WireGuardManager

/**
 * Сессия в Preferences DataStore: токены, ключ WireGuard, кэш конфига WG,
 * настройки VPN, локаль UI, согласие на VPN-туннель и онбординг.
 *
 * Токены (access/refresh/wgPrivateKey) и конфиг WG шифруются через [SessionValueCipher].
 */
class SessionStore(private val context: Context) {
    /**
     * This block comes before every property initializer, so the cipher key directory and
     * DirectSites are set up before the Flow properties below are built or any value is read.
     */
    init {
        SessionValueCipher.setKeyDirectory(context.filesDir)
        DirectSites.bind(context)
    }

    /**
     * The strings are the names under which values live on disk; renaming one leaves data saved
     * under the old name unread.
     */
    internal val access = stringPreferencesKey("access_token")
    internal val refresh = stringPreferencesKey("refresh_token")
    internal val onboarding = booleanPreferencesKey("onboarding_done")
    internal val vpnConsent = booleanPreferencesKey("vpn_consent_accepted")
    internal val fingerprint = stringPreferencesKey("device_fingerprint")
    internal val notifications = booleanPreferencesKey("notifications_enabled")
    internal val wgPrivateKey = stringPreferencesKey("wg_private_key")
    private val overlayAsked = booleanPreferencesKey("overlay_asked")
    internal val wgConnectCfg = stringPreferencesKey("wg_connect_cfg")
    internal val wgConnectAt = longPreferencesKey("wg_connect_at")
    internal val wgConnectApps = stringPreferencesKey("wg_connect_apps")
    internal val wantVpn = booleanPreferencesKey("want_vpn")
    internal val vpnConnectedAt = longPreferencesKey("vpn_connected_at_ms")
    private val autoConnect = booleanPreferencesKey("auto_connect")
    private val strictTunnel = booleanPreferencesKey("strict_tunnel")
    private val extraExclude = stringPreferencesKey("extra_exclude_packages")
    private val localeTag = stringPreferencesKey("app_locale")

    /** Сериализует проверку поколения сессии с его сменой в [clear]. */
    private val billingSessionLock = Any()

    /** Увеличивается при выходе — устаревшие ответы биллинга отбрасываются в [inBillingSession]. */
    internal val sessionGeneration = AtomicLong(0)

    /**
     * Holds a JSON object string; readers fall back to "{}" when it is unset.
     */
    private val trafficAlerts = stringPreferencesKey("billing_traffic_alerts_v1")

    /**
     * Built once from the shared data stream, so collectors see every later token change without
     * re-reading.
     */
    val accessToken: Flow<String?> = accessFlow(this, context.dataStore.data)

    val onboardingDone: Flow<Boolean> = onboardingFlow(this, context.dataStore.data)

    val vpnConsentAccepted: Flow<Boolean> = vpnConsentFlow(this, context.dataStore.data)

    val notificationsEnabled: Flow<Boolean> = notificationsFlow(this, context.dataStore.data)

    /**
     * True when either token is non-blank, with the refresh token checked first; for example a
     * blank access token with a refresh token present still counts as logged in. Each read may
     * also rewrite a legacy plaintext value.
     */
    suspend fun isLoggedIn(): Boolean =
        refreshTokenValue()?.isNotBlank() == true || accessTokenValue()?.isNotBlank() == true

    /** Отмечает онбординг пройденным. */
    suspend fun markOnboardingDone() {
        context.dataStore.edit { it[onboarding] = true }
    }

    /**
     * Takes a single emission of vpnConsentAccepted instead of collecting it.
     */
    suspend fun isVpnConsentAccepted(): Boolean = vpnConsentAccepted.first()

    suspend fun markVpnConsentAccepted() {
        context.dataStore.edit { it[vpnConsent] = true }
    }

    /**
     * ReferralInvite is cleared before writing, and both tokens plus the onboarding flag go in one
     * edit, so they are stored together or not at all.
     */
    suspend fun saveTokens(accessToken: String, refreshToken: String) {
        ReferralInvite.clear()
        context.dataStore.edit {
            storeSecureValue(it, access, accessToken)
            storeSecureValue(it, refresh, refreshToken)
            it[onboarding] = true
        }
    }

    suspend fun accessTokenValue(): String? = secureValue(access)

    suspend fun refreshTokenValue(): String? = secureValue(refresh)

    suspend fun wireGuardPrivateKeyValue(): String? = secureValue(wgPrivateKey)

    suspend fun saveWireGuardPrivateKey(base64Key: String) {
        context.dataStore.edit {
            storeSecureValue(it, wgPrivateKey, base64Key)
        }
    }

    /** Сбрасывает сохранённый кэш конфига WG. */
    suspend fun clearConnectCache() {
        // All three keys are removed in one edit; loadConnectCache needs both the config and the
        // timestamp, so it returns null afterwards.
        context.dataStore.edit {
            it.remove(wgConnectCfg)
            it.remove(wgConnectAt)
            it.remove(wgConnectApps)
        }
    }

    /**
     * Полный logout — отключаем VPN, удаляем токены и все WG-данные, wantVpn сбрасывается.
     * Согласие/онбординг/локаль остаются.
     */
    suspend fun clear() {
        SessionUi.clear()
        // The generation bump and alert cancellation share the lock with inBillingSession, so a
        // billing block either finishes before logout or sees the new generation and is skipped.
        synchronized(billingSessionLock) {
            sessionGeneration.incrementAndGet()
            TrafficAlerts.cancel(context)
        }
        // In-memory VPN state is reset and mobility handling stopped before the tunnel is
        // disconnected.
        VpnConnector.forgetCachedConfig()
        VpnRuntime.markUserDisconnect()
        VpnMobility.stop()
        // Ошибка отключения не мешает выходу.
        runCatching { WireGuardManager.disconnect(context) }
        WireGuardManager.forgetCachedKeys()
        // Stored data is wiped last, after the VPN teardown above.
        context.dataStore.edit { clearSession(this, it) }
    }

    /** Выполняет [block], только если с момента [generation] не было выхода. */
    internal fun inBillingSession(generation: Long, block: () -> Unit) {
        // The block runs while holding the lock, so clear waits for it to finish. Example:
        // generation 3 is captured, logout raises it to 4, and the late block never runs.
        synchronized(billingSessionLock) {
            if (generation == sessionGeneration.get()) {
                block()
            }
        }
    }

    internal suspend fun trafficAlertHistory(): String =
        context.dataStore.data.first()[trafficAlerts] ?: "{}"

    /**
     * The read and write happen inside one edit, so the new entry is merged with the latest stored
     * history rather than a stale copy.
     */
    internal suspend fun rememberTrafficAlert(periodId: String, threshold: Int) {
        context.dataStore.edit {
            val current = it[trafficAlerts]
            it[trafficAlerts] = recordTrafficAlert(current ?: "{}", periodId, threshold)
        }
    }

    /**
     * Returns a stored non-blank fingerprint; otherwise a random UUID is generated, passed to
     * storeDeviceFingerprint and returned to the caller.
     */
    suspend fun deviceFingerprint(): String {
        val current = context.dataStore.data.first()[fingerprint]
        if (!current.isNullOrBlank()) return current
        val generated = UUID.randomUUID().toString()
        context.dataStore.edit { storeDeviceFingerprint(this, it, generated) }
        return generated
    }

    // ---- Auto-connect ----

    suspend fun autoConnect(): Boolean = context.dataStore.data.first()[autoConnect] == true

    suspend fun setAutoConnect(on: Boolean) {
        context.dataStore.edit { it[autoConnect] = on }
    }

    /**
     * Хотел ли пользователь, чтобы VPN был поднят. Умолчание — false.
     */
    suspend fun wantVpn(): Boolean =
        context.dataStore.data.first()[wantVpn] == true

    suspend fun setWantVpn(on: Boolean) {
        context.dataStore.edit { it[wantVpn] = on }
    }

    /**
     * Момент, когда сессия VPN поднялась; `ms <= 0` стирает его.
     * [vpnConnectedAtMs] отдаёт 0, если он не сохранён.
     */
    suspend fun setVpnConnectedAtMs(ms: Long) {
        // Fully qualified to call the top-level setVpnConnectedAtMs rather than this member.
        context.dataStore.edit { ru.welbezo.app.setVpnConnectedAtMs(this, it, ms) }
    }

    /**
     * Returns 0 when nothing has been stored.
     */
    suspend fun vpnConnectedAtMs(): Long =
        context.dataStore.data.first()[vpnConnectedAt] ?: 0L

    // ---- Strict tunnel ----

    /**
     * «Строгий» режим: сохранённое значение, по умолчанию выключен.
     */
    suspend fun strictTunnel(): Boolean = context.dataStore.data.first()[strictTunnel] == true

    suspend fun setStrictTunnel(on: Boolean) {
        context.dataStore.edit { it[strictTunnel] = on }
    }

    // ---- Extra exclusions (split tunneling) ------------------------

    /**
     * Дополнительные packageName'ы, которые НЕ попадают под VPN. Пустой по дефолту.
     */
    suspend fun extraExcludePackages(): List<String> =
        context.dataStore.data.first()[extraExclude]
            ?.split('\n')
            ?.map { it.trim() }
            ?.filter { it.isNotEmpty() }
            ?: emptyList()

    /**
     * Entries are trimmed, empties dropped, and toSortedSet removes duplicates and sorts; [" b",
     * "a", "", "a"] is stored as "a\nb". An empty collection stores "", which the reader turns
     * into an empty list.
     */
    suspend fun setExtraExcludePackages(packages: Collection<String>) {
        val clean = packages.map { it.trim() }.filter { it.isNotEmpty() }.toSortedSet()
        context.dataStore.edit { it[extraExclude] = clean.joinToString("\n") }
    }

    // ---- Notifications ----

    suspend fun setNotificationsEnabled(enabled: Boolean) {
        context.dataStore.edit { it[notifications] = enabled }
    }

    /**
     * Unlike the other flags here, an unset value counts as enabled.
     */
    suspend fun notificationsEnabledValue(): Boolean =
        context.dataStore.data.first()[notifications] ?: true

    // ---- Persistent connect cache ----

    suspend fun saveConnectCache(configBase64: String, apps: List<String>, atMs: Long = System.currentTimeMillis()) {
        // If sanitizing fails, nothing is written and any earlier cache stays. Config, timestamp
        // and newline-joined apps are written in one edit.
        val clean = sanitizeConnectCache(configBase64) ?: return
        context.dataStore.edit {
            storeSecureValue(it, wgConnectCfg, clean)
            it[wgConnectAt] = atMs
            it[wgConnectApps] = apps.joinToString("\n")
        }
    }

    /**
     * Returns null when the config is absent, cannot be decrypted or fails sanitizing, or when the
     * timestamp is missing or not positive; blank app lines are dropped.
     */
    internal suspend fun loadConnectCache(): ConnectCacheSnap? {
        val prefs = context.dataStore.data.first()
        val cfg = secureValue(wgConnectCfg)?.let(::sanitizeConnectCache) ?: return null
        val at = prefs[wgConnectAt] ?: return null
        if (at <= 0L) return null
        val apps = prefs[wgConnectApps].orEmpty().split('\n')
            .filter { it.isNotBlank() }
        return ConnectCacheSnap(cfg, apps, at)
    }

    // ---- Локаль UI ----

    suspend fun localeTag(): String =
        localeTagOrDefault(context.dataStore.data.first()[localeTag])

    /**
     * The tag is stored as given; localeTagOrDefault is applied only when reading.
     */
    suspend fun setLocaleTag(tag: String) {
        context.dataStore.edit { it[localeTag] = tag }
    }

    /** Флаг «уже спрашивали разрешение на overlay». */
    suspend fun wasOverlayAsked(): Boolean =
        context.dataStore.data.first()[overlayAsked] == true

    suspend fun markOverlayAsked() {
        context.dataStore.edit { it[overlayAsked] = true }
    }

    /** Читает зашифрованное значение; незашифрованное старое значение перешифровывается. */
    private suspend fun secureValue(key: Preferences.Key<String>): String? {
        // Null comes back both for an absent key and for a value decrypt cannot read.
        val prefs = context.dataStore.data.first()
        val raw = prefs[key] ?: return null
        val decrypted = SessionValueCipher.decrypt(raw) ?: return null
        // The plaintext rewrite is a separate edit after the read; the decrypted value is returned
        // either way.
        if (!SessionValueCipher.isEncrypted(raw)) {
            context.dataStore.edit { edit ->
                storeSecureValue(edit, key, decrypted)
            }
        }
        return decrypted
    }
}

/**
 * A top-level delegate, so every SessionStore built on the same Context uses one DataStore
 * instance for the file "welbezo_session".
 */
internal val Context.dataStore: DataStore<Preferences>
    by preferencesDataStore(name = "welbezo_session")

/**
 * Keeps only the connection fields of a cached connect response.
 * Returns null when the endpoint or server public key is blank, or the input is not valid JSON.
 */
fun sanitizeConnectCache(raw: String): String? {
    return try {
        val src = JSONObject(raw)
        // Allow-list of fields; anything else in the response, for example an extra "token" field,
        // is not copied.
        val keep = listOf(
            "server_hostname",
            "server_public_ip",
            "wg_server_public_key",
            "wg_endpoint",
            "wg_listen_port",
            "wg_client_address",
            "wg_ws_endpoints",
            "wg_allowed_ips",
            "wg_dns",
            "wg_persistent_keepalive",
            "awg_jc",
            "awg_jmin",
            "awg_jmax",
            "awg_s1",
            "awg_s2",
            "awg_h1",
            "awg_h2",
            "awg_h3",
            "awg_h4",
            "pause_lists",
        )
        val filtered = JSONObject()
        // Values are copied as they are, including nested objects and arrays.
        keep.forEach { key ->
            if (src.has(key)) filtered.put(key, src.get(key))
        }
        // optString gives "" for a missing key, so an absent endpoint or server key makes the
        // result null.
        val endpoint = filtered.optString("wg_endpoint")
        val serverPublic = filtered.optString("wg_server_public_key")
        if (endpoint.isBlank() || serverPublic.isBlank()) null else filtered.toString()
    } catch (e: Exception) {
        // Malformed JSON or any other exception while filtering yields null instead of
        // propagating.
        null
    }
}
