/*
 * Shows a small always-on-top pill window that reports whether the VPN looks connected and how
 * many bytes arrived in the last second, and toggles the VPN when tapped. onStartCommand adds the
 * window once, with the `view` field guarding against a second add. It then starts a one-second
 * loop on `scope` that samples TunnelTraffic and repaints. Taps run a connect or disconnect
 * coroutine on the same scope, serialized by `toggling`. onDestroy detaches the island, removes
 * the window and cancels the scope, which also ends the sampling loop.
 */
package ru.welbezo.app.vpn

import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.Rect
import android.net.VpnService
import android.os.Build
import android.os.IBinder
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import kotlin.math.abs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import ru.welbezo.app.AppLocale
import ru.welbezo.app.DubnaApp
import ru.welbezo.app.R
import ru.welbezo.app.ui.ThemeStore
import ru.welbezo.app.ui.VpnUiState
import ru.welbezo.app.vpn.IslandOverlayServiceKt.formatCompactSpeed

class IslandOverlayService : Service() {
    /**
     * Set while a toggle coroutine runs so extra taps are dropped; the finally block clears it
     * even if the coroutine throws or is cancelled.
     */
    @Volatile
    private var toggling = false
    private var view: View? = null
    /**
     * Main dispatcher because render touches views; SupervisorJob keeps a failed toggle coroutine
     * from cancelling the speed loop.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(AppLocale.wrap(newBase))
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        ThemeStore.initialize(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (!IslandOverlay.hasPermission(this) || !DynamicIsland.isEnabled(this)) {
            stopSelf()
            return START_NOT_STICKY
        }
        // A repeated start command while the window exists returns early instead of adding a
        // second pill.
        if (view != null) return START_STICKY

        val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val pill = LayoutInflater.from(this).inflate(R.layout.island_pill, null)
        val acorn = pill.findViewById<ImageView>(R.id.island_acorn)!!
        val label = pill.findViewById<TextView>(R.id.island_label)!!
        val speed = pill.findViewById<TextView>(R.id.island_speed)!!
        val onPillClick: View.OnClickListener = View.OnClickListener { toggleVpn() }
        pill.setOnClickListener(onPillClick)
        val attached = DynamicIsland.attach(this, pill, onPillClick)
        val islandWm = DynamicIsland.windowManager(wm)
        val params = islandParams(islandWm)
        // If the window manager rejects the view, the service stops and `view` stays null, so a
        // later start tries again.
        runCatching { islandWm.addView(attached, params) }.onFailure {
            stopSelf()
            return START_NOT_STICKY
        }
        view = attached

        // The same colour tints the icon and the label, and the same state is forwarded to
        // DynamicIsland.render so both surfaces agree.
        fun render(connected: Boolean, text: String) {
            val color = if (connected) COLOR_ON else COLOR_OFF
            acorn.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            label.setTextColor(color)
            label.setText(if (connected) R.string.island_on else R.string.island_off)
            speed.text = text
            DynamicIsland.render(connected, text)
        }
        // The first paint shows zero speed until the loop has two samples.
        render(VpnRuntime.looksConnected(this), "0Б")

        scope.launch {
            var prev = TunnelTraffic.read()
            while (isActive) {
                delay(1_000)
                val connected = VpnRuntime.looksConnected(this@IslandOverlayService)
                val cur = TunnelTraffic.read()
                // rx is a cumulative counter, so one second's traffic is the difference: prev
                // 10_000, cur 14_500 gives 4_500. A counter that went backwards yields 0 rather
                // than a negative value. prev is updated even while disconnected, so reconnecting
                // shows no spike of bytes built up meanwhile.
                val delta = if (connected) (cur.rx - prev.rx).coerceAtLeast(0L) else 0L
                prev = cur
                render(connected, formatCompactSpeed(delta))
            }
        }
        return START_STICKY
    }

    private fun toggleVpn() {
        if (toggling) return
        // Taps are also ignored while VpnRuntime reports a bring-up or migration in progress.
        if (VpnRuntime.bringingUp || VpnRuntime.migrating) return
        toggling = true
        scope.launch {
            try {
                if (VpnRuntime.looksConnected(this@IslandOverlayService)) {
                    disconnectFromIsland()
                } else {
                    connectFromIsland()
                }
            } finally {
                toggling = false
            }
        }
    }

    /**
     * Returns without connecting when the context is not the expected application class, when
     * consent is not accepted, or when VpnService.prepare returns an intent (system permission
     * still needed). beginBringUp and endBringUp bracket the connect so toggleVpn ignores taps
     * during it.
     */
    private suspend fun connectFromIsland() {
        val app = applicationContext as? DubnaApp ?: return
        if (!app.session.isVpnConsentAccepted()) return
        val prep = VpnService.prepare(this)
        if (prep != null) return
        VpnRuntime.wantTunnel()
        VpnRuntime.beginBringUp()
        val dispatch: (VpnUiState) -> Unit = { }
        // UI state updates are discarded here; the trailing callback clears the session on the
        // service scope.
        VpnConnector.connect(app, this, dispatch, {
            scope.launch { app.session.clear() }
        })
        VpnRuntime.endBringUp()
    }

    private suspend fun disconnectFromIsland() {
        // The disconnect is recorded as user-initiated and failure state is cleared before
        // mobility handling and the tunnel are stopped.
        VpnRuntime.markUserDisconnect()
        VpnConnector.onUserDisconnect()
        VpnConnector.clearFail()
        VpnMobility.stop()
        VpnConnector.disconnect(applicationContext)
    }

    override fun onDestroy() {
        DynamicIsland.detach()
        val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // A removal failure is ignored; the reference is nulled regardless.
        view?.let { runCatching { wm.removeView(it) } }
        view = null
        scope.cancel()
        super.onDestroy()
    }

    private fun islandParams(wm: WindowManager): WindowManager.LayoutParams {
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            DynamicIsland.windowType(),
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            PixelFormat.TRANSLUCENT,
        )
        params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
        }
        params.y = 0
        return params
    }

    /**
     * Picks the cutout rect starting within 2×gap of the top that lies nearest the horizontal
     * centre, and returns its vertical centre minus half the gap, clamped at 0. At density 3 the
     * gap is 108 px, and a rect centred at y=60 gives 60−54=6. Returns 0 below API R or with no
     * matching cutout.
     */
    private fun islandTopOffset(wm: WindowManager): Int {
        val gapPx = (36 * resources.displayMetrics.density).toInt()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return 0
        val cutout = wm.currentWindowMetrics.windowInsets.displayCutout ?: return 0
        val screenCenterX = resources.displayMetrics.widthPixels / 2
        var topCutout: Rect? = null
        for (rect in cutout.boundingRects) {
            if (rect.top > gapPx * 2) continue
            if (topCutout == null || abs(rect.centerX() - screenCenterX) < abs(topCutout.centerX() - screenCenterX)) {
                topCutout = rect
            }
        }
        val centerY = topCutout?.centerY() ?: return 0
        return (centerY - gapPx / 2).coerceAtLeast(0)
    }

    companion object {
        private const val COLOR_ON = DynamicIsland.GREEN
        private const val COLOR_OFF = -50384
    }
}
