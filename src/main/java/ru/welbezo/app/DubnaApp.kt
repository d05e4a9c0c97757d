/*
 * Application subclass that creates the session store and API client, applies the saved UI locale,
 * starts VPN session monitoring and system VPN protection, then warms caches on a daemon thread.
 * warmUp starts a second daemon thread for prefetchConfigs, so the config request runs alongside
 * Wi-Fi entry and Cloudflare warming. Each warm step sits in runCatching, so one failure does not
 * stop the ones after it.
 */
package ru.welbezo.app

import android.app.Application
import kotlinx.coroutines.runBlocking
import ru.welbezo.app.vpn.PauseHoles
import ru.welbezo.app.vpn.RuSplitTunnel
import ru.welbezo.app.vpn.SystemVpnProtection
import ru.welbezo.app.vpn.VpnConnector
import ru.welbezo.app.vpn.VpnSessionMonitor
import ru.welbezo.app.vpn.WireGuardManager
import ru.welbezo.app.vpn.cfHostname
import ru.welbezo.app.vpn.findBindNetwork
import ru.welbezo.app.vpn.pinHappyEyeballs
import ru.welbezo.app.vpn.shouldUseCloudflareEntry

class DubnaApp : Application() {
    lateinit var session: SessionStore
        private set
    lateinit var api: ApiClient
        private set

    override fun onCreate() {
        super.onCreate()
        session = SessionStore(this)
        // Применяем сохранённый язык UI до того, как создадутся Activity.
        runCatching { runBlocking { AppLocale.apply(session.localeTag(), this@DubnaApp) } }
        // Must come after session is set, because ApiClient is built from it.
        api = ApiClient(session, this)
        // Запускаем монитор VPN-сессии сразу при старте приложения.
        VpnSessionMonitor.start(this)
        SystemVpnProtection.register(this)
        // Прогреваем кэши в фоновом потоке.
        Thread({ warmUp() }, "dubna-split-warm").apply { isDaemon = true; start() }
    }

    /** Тело потока "dubna-split-warm". */
    fun warmUp() {
        // Hydration finishes before the config-warm thread starts, so canReuseConfig there sees
        // the restored state.
        runCatching { runBlocking { VpnConnector.hydrate(session) } }
        runCatching { VpnConnector.warmCachedSplit() }
        runCatching { WireGuardManager.warm(this) }
        runCatching {
            // The split allowed-IP list is built only when strict tunnel is off.
            if (!runBlocking { session.strictTunnel() }) RuSplitTunnel.allowedIps(false)
        }
        Thread({ prefetchConfigs() }, "dubna-config-warm").apply { isDaemon = true; start() }
        runCatching { api.warmWifiEntry() }
        if (shouldUseCloudflareEntry(this)) {
            runCatching { pinHappyEyeballs(cfHostname(), findBindNetwork(this), true) }
        }
    }

    /** Тело потока "dubna-config-warm". */
    fun prefetchConfigs() {
        runCatching { runBlocking { prefetchConnectConfig() } }
    }

    /** Заранее запрашивает конфиг подключения, пока пользователь не нажал Connect. */
    private suspend fun prefetchConnectConfig() {
        if (!session.isLoggedIn()) return
        // No network request when a cached config is still reusable at the current time.
        if (VpnConnector.canReuseConfig(System.currentTimeMillis())) return
        api.ensureFreshAccess()
        val device = WireGuardManager.loadOrCreateKeyPair(session)
        val publicKey = device.publicKey.toBase64()
        val data = api.connectConfig(publicKey)
        // Logged-in state is checked again after the request, so a prefetch that finishes after
        // logout is not remembered.
        if (!session.isLoggedIn()) return
        val pauseLists = data.optJSONObject("pause_lists")
        // In strict tunnel mode, no apps are excluded and no pause holes are made.
        val excluded = if (session.strictTunnel()) {
            emptyList()
        } else {
            RuSplitTunnel.excludedPackages(this, pauseLists, session.extraExcludePackages())
        }
        val pauseEntries = if (session.strictTunnel()) {
            emptyList()
        } else {
            PauseHoles.fromHosts(RuSplitTunnel.parsePauseListDomains(pauseLists))
        }
        VpnConnector.rememberPrefetch(
            session,
            data.toString(),
            excluded,
            pauseEntries,
        )
    }
}
