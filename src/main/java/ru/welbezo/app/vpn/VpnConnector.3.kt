package ru.welbezo.app.vpn

import android.content.Context
import android.net.Network
import android.util.Log
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import org.amnezia.awg.crypto.KeyPair
import org.json.JSONObject
import ru.welbezo.app.DubnaApp

// This file holds one part of the VpnConnector object: the Wi-Fi UDP retry and WSS fallback path,
// plus small helpers that build excluded-app and allowed-IP lists.
// Members used here that are declared elsewhere in the object:
//   suspend fun connectViaWss(context: Context, configRef: Ref.ObjectRef<JSONObject>,
//           altConfigRef: Ref.ObjectRef<JSONObject>, app: DubnaApp, keyPair: KeyPair,
//           thirdConfigRef: Ref.ObjectRef<JSONObject>, fullTunnel: Boolean, ruRouteHosts: List<String>,
//           ruProxy: Boolean, network: Network?, socketBindMark: Int? = null,
//           wssPreferQuiet: Boolean = looksLikeCellularUplink(context)): Boolean
//   suspend fun tryNativeUdp(nativeHandlerActive: Boolean, wifiActive: Boolean, configRef: Ref.ObjectRef<JSONObject>,
//           context: Context, boundNetwork: Network?, wifiNetwork: Network?, keyPair: KeyPair,
//           altConfigRef: Ref.ObjectRef<JSONObject>, fullTunnel: Boolean, ruRouteHosts: List<String>,
//           ruProxy: Boolean, cellularNetwork: Network?, forceNative: Boolean): Boolean
object VpnConnector {
    private const val TAG = "WelbeZo"

    /**
     * optJSONObject gives null when "pause_lists" is absent, and that null is passed on as is.
     */
    private fun excludedAppsFromPauseLists(context: Context, configRef: Ref.ObjectRef<JSONObject>, ruRouteHosts: Set<String>): List<String> =
        RuSplitTunnel.excludedPackages(context, configRef.element.optJSONObject("pause_lists"), ruRouteHosts)

    private fun excludedAppsFromJson(context: Context, json: JSONObject, ruRouteHosts: Set<String>): List<String> =
        RuSplitTunnel.excludedPackages(context, json, ruRouteHosts)

    private fun allowedIpsFor(fullTunnel: Boolean, amneziaRoutes: List<String>): List<String> =
        RuSplitTunnel.allowedIps(fullTunnel, amneziaRoutes)

    /** Retries native UDP over a cellular network after a Wi-Fi failure, then optionally falls back to WSS. */
    private suspend fun retryNativeOnCellularThenWss(
        context: Context,
        wifiActive: Boolean,
        boundNetwork: Network?,
        wifiNetwork: Network?,
        nativeHandlerActive: Boolean,
        configRef: Ref.ObjectRef<JSONObject>,
        keyPair: KeyPair,
        altConfigRef: Ref.ObjectRef<JSONObject>,
        fullTunnel: Boolean,
        ruRouteHosts: List<String>,
        ruProxy: Boolean,
        thirdConfigRef: Ref.ObjectRef<JSONObject>,
        app: DubnaApp,
        allowWssFallback: Boolean = true,
    ): Boolean {
        // Looked up once and reused for both the native retry and the WSS bind choice.
        val cellularNet = findCellularBindNetwork(context)
        if (shouldRetryNativeOnCellular(wifiActive, cellularNet != null)) {
            Log.w(TAG, "wifi udp failed, retry native on cellular (iwlan/wifi-calling)")
            val cellularOk =
                tryNativeUdp(
                    nativeHandlerActive,
                    wifiActive,
                    configRef,
                    context,
                    boundNetwork,
                    wifiNetwork,
                    keyPair,
                    altConfigRef,
                    fullTunnel,
                    ruRouteHosts,
                    ruProxy,
                    cellularNet,
                    forceNative = true,
                )
            // With a native tunnel up, WsUdpBridge is stopped and WSS is never tried.
            if (cellularOk) {
                WsUdpBridge.stop()
                return true
            }
        }
        // Returning here leaves the WireGuard tunnel as the failed attempt left it; the disconnect
        // below runs only when WSS will be tried.
        if (!allowWssFallback || !LteEntry.isConfigured()) return false
        Log.w(TAG, "wifi udp handshake failed, fallback wss")
        // The native tunnel is torn down and the coroutine suspends 200 ms before WSS starts.
        WireGuardManager.disconnect(context)
        delay(200)
        // Bind order: the current bind network, then the original bound network, then Wi-Fi; all
        // three may be null.
        val wssNet =
            findBindNetwork(context)
                ?: boundNetwork
                ?: wifiNetwork
        val wssBind = pickWssBindAfterWifiFail(cellularNet, wssNet)
        // Any Throwable from connectViaWss, cancellation included, is logged and turned into
        // false.
        return try {
            val wssPreferQuiet =
                wssPreferQuietAfterWifiFail(
                    quietMode = looksLikeCellularUplink(context),
                    hasCellular = cellularNet != null,
                )
            // WSS uses the configs rotated: thirdConfigRef becomes the primary, the original
            // primary becomes the alternate, and altConfigRef takes the third slot.
            connectViaWss(
                context = context,
                configRef = thirdConfigRef,
                altConfigRef = configRef,
                app = app,
                keyPair = keyPair,
                thirdConfigRef = altConfigRef,
                fullTunnel = fullTunnel,
                ruRouteHosts = ruRouteHosts,
                ruProxy = ruProxy,
                network = wssBind,
                wssPreferQuiet = wssPreferQuiet,
            )
        } catch (t: Throwable) {
            Log.w(TAG, "wifi wss fallback failed", t)
            false
        }
    }
}
