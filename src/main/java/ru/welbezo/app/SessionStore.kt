package ru.welbezo.app

import android.content.Context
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
    init {
        SessionValueCipher.setKeyDirectory(context.filesDir)
        DirectSites.bind(context)
    }

    private val access = stringPreferencesKey("access_token")
    private val refresh = stringPreferencesKey("refresh_token")
    private val onboarding = booleanPreferencesKey("onboarding_done")
    private val vpnConsent = booleanPreferencesKey("vpn_consent_accepted")
    private val fingerprint = stringPreferencesKey("device_fingerprint")
    private val notifications = booleanPreferencesKey("notifications_enabled")
    private val wgPrivateKey = stringPreferencesKey("wg_private_key")
    private val overlayAsked = booleanPreferencesKey("overlay_asked")
    private val wgConnectCfg = stringPreferencesKey("wg_connect_cfg")
    private val wgConnectAt = longPreferencesKey("wg_connect_at")
    private val wgConnectApps = stringPreferencesKey("wg_connect_apps")
    private val wantVpn = booleanPreferencesKey("")
    private val vpnConnectedAt = longPreferencesKey("vpn_connected_at_ms")
    private val autoConnect = booleanPreferencesKey("auto_connect")
    private val strictTunnel = booleanPreferencesKey("strict_tunnel")
    private val extraExclude = stringPreferencesKey("extra_exclude_packages")
    private val localeTag = stringPreferencesKey("app_locale")

    /** Сериализует проверку поколения сессии с его сменой в [clear]. */
    private val billingSessionLock = Any()

    /** Увеличивается при выходе — устаревшие ответы биллинга отбрасываются в [inBillingSession]. */
    internal val sessionGeneration = AtomicLong(0)

    private val trafficAlerts = stringPreferencesKey("billing_traffic_alerts_v1")

    val accessToken: Flow<String?> = context.dataStore.data.map { it[access]?.let(SessionValueCipher::decrypt) }

    val onboardingDone: Flow<Boolean> = context.dataStore.data.map { it[onboarding] == true }

    val vpnConsentAccepted: Flow<Boolean> = context.dataStore.data.map { it[vpnConsent] == true }

    val notificationsEnabled: Flow<Boolean> = context.dataStore.data.map { it[notifications] ?: true }

    suspend fun isLoggedIn(): Boolean =
        refreshTokenValue()?.isNotBlank() == true || accessTokenValue()?.isNotBlank() == true

    /** Отмечает онбординг пройденным. */
    suspend fun markOnboardingDone() {
        context.dataStore.edit { it[onboarding] = true }
    }

    suspend fun isVpnConsentAccepted(): Boolean = true

    suspend fun markVpnConsentAccepted() {
        context.dataStore.edit { it[vpnConsent] = true }
    }

    suspend fun saveTokens(accessToken: String, refreshToken: String) {
        ReferralInvite.clear()
        context.dataStore.edit {
            it[access] = SessionValueCipher.encrypt(accessToken)
            it[refresh] = SessionValueCipher.encrypt(refreshToken)
            it[onboarding] = true
        }
    }

    suspend fun accessTokenValue(): String? = secureValue(access)

    suspend fun refreshTokenValue(): String? = secureValue(refresh)

    suspend fun wireGuardPrivateKeyValue(): String? = secureValue(wgPrivateKey)

    suspend fun saveWireGuardPrivateKey(base64Key: String) {
        context.dataStore.edit {
            it[wgPrivateKey] = SessionValueCipher.encrypt(base64Key)
        }
    }

    /** Сбрасывает сохранённый кэш конфига WG. */
    suspend fun clearConnectCache() {
        context.dataStore.edit {
            it.remove(wgConnectCfg)
            it.remove(wgConnectAt)
            it.remove(wgConnectApps)
        }
    }

    /**
     * Полный logout — отключаем VPN, удаляем токены и все WG-данные.
     * Согласие/онбординг/локаль остаются.
     */
    suspend fun clear() {
        SessionUi.clear()
        synchronized(billingSessionLock) {
            sessionGeneration.incrementAndGet()
            TrafficAlerts.cancel(context)
        }
        VpnConnector.forgetCachedConfig()
        VpnRuntime.markUserDisconnect()
        VpnMobility.stop()
        // Ошибка отключения не мешает выходу.
        runCatching { WireGuardManager.disconnect(context) }
        WireGuardManager.forgetCachedKeys()
        context.dataStore.edit {
            it.remove(access)
            it.remove(refresh)
            it.remove(wgPrivateKey)
            it.remove(wgConnectCfg)
            it.remove(wgConnectAt)
            it.remove(wgConnectApps)
        }
    }

    /** Выполняет [block], только если с момента [generation] не было выхода. */
    internal fun inBillingSession(generation: Long, block: () -> Unit) {
        synchronized(billingSessionLock) {
            if (generation == sessionGeneration.get()) {
                block()
            }
        }
    }

    internal suspend fun trafficAlertHistory(): String =
        context.dataStore.data.first()[trafficAlerts] ?: "{}"

    internal suspend fun rememberTrafficAlert(periodId: String, threshold: Int) {
        context.dataStore.edit {
            val current = it[trafficAlerts]
            it[trafficAlerts] = recordTrafficAlert(current ?: "{}", periodId, threshold)
        }
    }

    suspend fun deviceFingerprint(): String {
        val current = context.dataStore.data.first()[fingerprint]
        if (!current.isNullOrBlank()) return current
        val generated = UUID.randomUUID().toString()
        context.dataStore.edit { it[fingerprint] = generated }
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
     * Момент, когда сессия VPN поднялась.
     * [vpnConnectedAtMs] отдаёт 0, если он не сохранён.
     */
    suspend fun setVpnConnectedAtMs(ms: Long) {
        context.dataStore.edit { it[vpnConnectedAt] = ms }
    }

    suspend fun vpnConnectedAtMs(): Long =
        context.dataStore.data.first()[vpnConnectedAt] ?: 0L

    // ---- Strict tunnel ----

    /**
     * «Строгий» режим сейчас всегда выключен: сохранённое значение не читается.
     */
    suspend fun strictTunnel(): Boolean = false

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

    suspend fun setExtraExcludePackages(packages: Collection<String>) {
        val clean = packages.map { it.trim() }.filter { it.isNotEmpty() }.toSortedSet()
        context.dataStore.edit { it[extraExclude] = clean.joinToString("\n") }
    }

    // ---- Notifications ----

    suspend fun setNotificationsEnabled(enabled: Boolean) {
        context.dataStore.edit { it[notifications] = enabled }
    }

    suspend fun notificationsEnabledValue(): Boolean =
        context.dataStore.data.first()[notifications] ?: true

    // ---- Persistent connect cache ----

    suspend fun saveConnectCache(configBase64: String, apps: List<String>, atMs: Long) {
        val clean = sanitizeConnectCache(configBase64) ?: return
        context.dataStore.edit {
            it[wgConnectCfg] = SessionValueCipher.encrypt(clean)
            it[wgConnectAt] = atMs
            it[wgConnectApps] = apps.joinToString("\n")
        }
    }

    suspend fun loadConnectCache(): ConnectCacheSnap? {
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
        val prefs = context.dataStore.data.first()
        val raw = prefs[key] ?: return null
        val decrypted = SessionValueCipher.decrypt(raw) ?: return null
        if (!SessionValueCipher.isEncrypted(raw)) {
            context.dataStore.edit { edit ->
                edit[key] = SessionValueCipher.encrypt(decrypted)
            }
        }
        return decrypted
    }
}
