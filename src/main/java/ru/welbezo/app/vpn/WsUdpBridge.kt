/*
 * Carries local UDP datagrams over a WebSocket, and chooses, resolves and pins the network paths
 * that the WebSocket uses. bindUdp must run before attachWebSocket, and start does both in that
 * order: bindUdp opens a loopback socket and arms desired, and attachWebSocket opens the WebSocket
 * within 10 seconds and then starts the pump thread (UDP to WebSocket) and the watchdog. The
 * listener's onMessage sends frames back to the last UDP peer. Failures, closes, stalls and
 * underlay changes all lead to reconnectWs, which reuses the remembered URL, context and network
 * and runs one attempt at a time. The top-level functions supply DNS filtering, Happy Eyeballs
 * races, address pins, underlay choice and the VpnService lookup used by these paths.
 */
package ru.welbezo.app.vpn

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.VpnService
import android.os.Build
import android.util.Log
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URI
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import javax.net.SocketFactory
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import okio.ByteString.Companion.toByteString
import org.amnezia.awg.backend.GoBackend
import ru.welbezo.app.orderWinnerFirst

/**
 * Bridges a local UDP socket to a WebSocket: datagrams from the local socket are sent as binary frames,
 * and received frames are sent back to the last local UDP peer.
 */
object WsUdpBridge {
    private const val TAG = "WelbeZo"
    private const val UDP_BUF = 65535

    /**
     * Base client for every connection; openWebSocket derives a per-attempt client from it that
     * swaps only the socket factory, so the DNS (PreferIpv4Dns), the 10-second ping and the
     * timeouts carry over to each reconnect.
     */
    val wsHttpBase: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .dns(PreferIpv4Dns)
            .pingInterval(10, TimeUnit.SECONDS)
            .readTimeout(3, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()
    }

    /**
     * These three values are remembered by attachWebSocket and followUnderlay so that reconnectWs
     * can reopen the WebSocket on its own threads without the caller; reconnectWs returns early
     * while the URL or context is still null.
     */
    @Volatile
    private var lastAppContext: Context? = null

    @Volatile
    private var lastWsUrl: String? = null

    @Volatile
    private var lastBindNetwork: Network? = null

    /**
     * running means the pump may keep looping, while desired means a session is wanted (set by
     * bindUdp, cleared by stop); the pump exits when either is false, and a receive failure with
     * running already false counts as shutdown, not as an error.
     */
    internal val running = AtomicBoolean(false)
    private val socketRef = AtomicReference<DatagramSocket?>(null)
    private val wsRef = AtomicReference<WebSocket?>(null)
    /**
     * Holds the TCP socket most recently created by BoundSocketFactory, so protectFromVpn can
     * exclude it from the tunnel; reconnectWs clears it before each reopen.
     */
    private val tcpSocketRef = AtomicReference<Socket?>(null)
    /**
     * Source address of the latest datagram read by the pump; inbound frames are sent there, and
     * until it is set they wait in pendingFromWs.
     */
    private val peerRef = AtomicReference<InetSocketAddress?>(null)
    /**
     * Both counters are reset to zero by bindUdp; the watchdog compares successive readings to
     * detect traffic that flows one way only.
     */
    private val sendCount = AtomicInteger(0)
    private val recvCount = AtomicInteger(0)

    /** Frames received from the WebSocket before the local UDP peer is known. */
    private val pendingFromWs = ConcurrentLinkedQueue<ByteArray>()
    /**
     * Cap for pendingFromWs: once 256 frames are queued, onMessage drops each new frame instead of
     * queuing it.
     */
    private const val MAX_PENDING_PACKETS = 256

    @Volatile
    private var pumpThread: Thread? = null
    private val watchdogOn = AtomicBoolean(false)
    /**
     * reconnecting admits one reconnectWs attempt at a time; a call that finds it taken sets
     * reconnectPending, and the running attempt schedules one more reconnect when it finishes.
     */
    private val reconnecting = AtomicBoolean(false)
    private val reconnectPending = AtomicBoolean(false)
    /**
     * Set on each onOpen; the watchdog passes the time elapsed since then to WsStallPolicy as
     * sinceOpen.
     */
    private val lastWsOpenAt = AtomicLong(0L)
    /**
     * Counts ws.send calls that returned false, meaning OkHttp would not enqueue the frame; the
     * watchdog clears it whenever it sees new inbound frames.
     */
    private val sendDrops = AtomicInteger(0)
    /**
     * Time of the last reconnect attempt; an unforced reconnectWs call within 150 ms of it is
     * ignored.
     */
    private val lastReconnectAt = AtomicLong(0L)
    private val desired = AtomicBoolean(false)

    /** Wall-clock time of the last inbound WS frame (or of the last open); 0 until then. */
    @Volatile
    var lastRecvAtMs: Long = 0L
        private set

    /**
     * Sent as the X-Dubna-Ws-Ticket header on every open, reconnects included; attachWebSocket
     * sets it and stop clears it.
     */
    @Volatile
    private var wsTicket: String? = null

    fun recvPackets(): Int = recvCount.get()

    /**
     * Binds the loopback UDP socket, then opens the WebSocket, and returns the local port; if the
     * open fails, the error propagates while the UDP socket stays bound and desired stays set
     * until stop().
     */
    suspend fun start(context: Context, wsUrl: String, bindNetwork: Network?, wsTicket: String): Int {
        val localPort = bindUdp()
        attachWebSocket(context, wsUrl, bindNetwork, wsTicket)
        return localPort
    }

    fun bindUdp(): Int {
        // Tears down any previous session first, so each call yields a fresh socket, zeroed
        // counters and an empty pending queue.
        stop()
        val sock = DatagramSocket(
            InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0),
        )
        // The buffer sizes are only requested; if setting them fails the error is ignored and the
        // defaults stay.
        runCatching {
            sock.receiveBufferSize = 1024 * 1024
            sock.sendBufferSize = 1024 * 1024
        }
        socketRef.set(sock)
        desired.set(true)
        running.set(true)
        sendCount.set(0)
        recvCount.set(0)
        sendDrops.set(0)
        pendingFromWs.clear()
        Log.i(TAG, "ws-udp bind 127.0.0.1:${sock.localPort}")
        return sock.localPort
    }

    suspend fun attachWebSocket(
        context: Context,
        wsUrl: String,
        bindNetwork: Network?,
        wsTicket: String,
    ) {
        // Checked before any state changes, so a blank ticket leaves the bound socket and the
        // earlier remembered values untouched.
        if (wsTicket.isBlank()) throw IllegalArgumentException("WSS ticket is missing")
        this.wsTicket = wsTicket
        // bindUdp must have run; without a socket this throws before the URL, network or context
        // are remembered.
        val sock = socketRef.get() ?: throw IllegalStateException("bindUdp() first")
        lastWsUrl = wsUrl
        lastBindNetwork = bindNetwork
        lastAppContext = context.applicationContext
        withContext(Dispatchers.IO) {
            try {
                // The open is limited to 10 seconds; on a timeout or failure, any WebSocket that
                // onOpen stored in the meantime is cancelled so wsRef keeps nothing from the
                // failed attempt, and the error then goes to the caller.
                withTimeout(10_000L) {
                    openWebSocket(context, wsUrl, bindNetwork)
                }
            } catch (e: Exception) {
                runCatching { wsRef.getAndSet(null)?.cancel() }
                throw e
            }
            // The pump and watchdog start only after a successful open; startWatchdog does nothing
            // if a watchdog is already running.
            startPump(sock)
            startWatchdog()
            Log.i(TAG, "ws-udp up 127.0.0.1:${sock.localPort}")
        }
    }

    /**
     * Re-reads the underlay and reports it to the VpnService; while a session is wanted and a
     * network was found, it forces a reconnect on a separate daemon thread so the caller is not
     * blocked by an open that can take up to 10 seconds.
     */
    fun followUnderlay(context: Context) {
        val net = findUnderlyingNetwork(context)
        lastAppContext = context.applicationContext
        lastBindNetwork = net
        applyUnderlyingNetwork(net)
        if (desired.get() && net != null) {
            Thread({ reconnectWs(force = true) }, "awg-ws-underlay").apply {
                isDaemon = true
                start()
            }
        }
    }

    fun stop() {
        // desired and running are cleared before the sockets close, so the pump's receive fails
        // with running false and exits without scheduling a reconnect, and onFailure treats the
        // cancel as shutdown.
        desired.set(false)
        running.set(false)
        runCatching { wsRef.getAndSet(null)?.cancel() }
        runCatching { socketRef.getAndSet(null)?.close() }
        tcpSocketRef.set(null)
        peerRef.set(null)
        wsTicket = null
        // Dropping the reference lets a later reconnectWs start a new pump; the old thread is not
        // interrupted and ends on the closed socket.
        pumpThread = null
    }

    /** Excludes the WebSocket TCP socket and the local UDP socket from the VPN via VpnService.protect(). */
    fun protectFromVpn(): Boolean {
        // Returns false while the GoBackend VpnService is not yet available; a socket that does
        // not exist yet counts as protected, so with neither socket present the result is true.
        val vpn =
            goVpnService() ?: run {
                Log.w(TAG, "ws-udp protect: VpnService not ready")
                return false
            }
        val tcp = tcpSocketRef.get()
        val udp = socketRef.get()
        val tcpOk =
            if (tcp == null) {
                true
            } else {
                vpn.protect(tcp)
            }
        val udpOk =
            if (udp == null) {
                true
            } else {
                vpn.protect(udp)
            }
        Log.i(TAG, "ws-udp protect tcp=$tcpOk udp=$udpOk")
        return tcpOk && udpOk
    }

    /**
     * Runs a blocking receive loop on a daemon thread, turning each datagram into one binary
     * frame.
     */
    private fun startPump(sock: DatagramSocket) {
        val t =
            Thread(
                {
                    // One 65535-byte buffer is reused; toByteString copies the received bytes
                    // before the next receive overwrites them.
                    val buf = ByteArray(UDP_BUF)
                    while (desired.get() && running.get()) {
                        try {
                            val pkt = DatagramPacket(buf, buf.size)
                            sock.receive(pkt)
                            // Every datagram updates the peer, so replies follow the latest local
                            // sender, and queued frames are flushed as soon as a peer is known.
                            peerRef.set(InetSocketAddress(pkt.address, pkt.port))
                            flushPending(sock)
                            val payload = pkt.data.toByteString(pkt.offset, pkt.length)
                            var ws = wsRef.get()
                            // While a reconnect has cleared wsRef, it waits up to 8 × 25 ms = 200
                            // ms for a new socket; if none appears, the datagram is dropped
                            // without being counted.
                            var wait = 0
                            while (ws == null && desired.get() && running.get() && wait < 8) {
                                Thread.sleep(25)
                                ws = wsRef.get()
                                wait++
                            }
                            if (ws != null) {
                                val ok = ws.send(payload)
                                val n = sendCount.incrementAndGet()
                                // Logs the first 12 sends and then every 200th: n = 13 to 199 are
                                // silent, while n = 200 and 400 are logged.
                                if (n <= 12 || n % 200 == 0) {
                                    Log.d(TAG, "ws-udp send n=$n len=${pkt.length} q=$ok")
                                }
                                if (!ok) {
                                    val drops = sendDrops.incrementAndGet()
                                    Log.w(TAG, "ws-udp send dropped (queue full) n=$drops")
                                }
                            }
                        } catch (e: Exception) {
                            // A receive failure after stop() closed the socket is a normal exit;
                            // any other failure schedules a reconnect and ends this thread, and
                            // reconnectWs replaces it when it finds no live pump.
                            if (!running.get()) break
                            Log.e(TAG, "ws-udp pump stopped")
                            scheduleReconnect()
                            break
                        }
                    }
                },
                "awg-ws-udp",
            )
        t.isDaemon = true
        pumpThread = t
        t.start()
    }

    /**
     * Drains frames that arrived before any datagram; a send failure drops only that frame and the
     * drain continues, and the method returns at once while no peer is known.
     */
    private fun flushPending(sock: DatagramSocket) {
        val peer = peerRef.get() ?: return
        while (true) {
            val bytes = pendingFromWs.poll() ?: break
            runCatching {
                sock.send(DatagramPacket(bytes, bytes.size, peer))
            }
        }
    }

    /**
     * Suspends until the listener's onOpen resumes it or onFailure resumes it with the error;
     * cancelling the coroutine, for example on the 10-second timeout, cancels the WebSocket call.
     */
    private suspend fun openWebSocket(context: Context, wsUrl: String, bindNetwork: Network?) =
        suspendCancellableCoroutine<Unit> { cont ->
            val baseClient =
                wsHttpBase.newBuilder()
                    .socketFactory(BoundSocketFactory(bindNetwork))
                    .build()
            EntryOrder.opening(wsUrl)
            val request =
                Request.Builder()
                    .url(wsUrl)
                    .header("X-Dubna-Ws-Ticket", wsTicket.orEmpty())
                    .build()
            val listener =
                object : WebSocketListener() {
                    override fun onOpen(webSocket: WebSocket, response: Response) {
                        // wsRef is set only here, once the handshake has succeeded; the pump waits
                        // for it, and reconnectWs clears it before reopening.
                        wsRef.set(webSocket)
                        lastWsOpenAt.set(System.currentTimeMillis())
                        // The open counts as activity, so lastRecvAtMs is fresh right after a
                        // reconnect even before any frame arrives.
                        lastRecvAtMs = lastWsOpenAt.get()
                        EntryOrder.rememberOpening()
                        Log.d(TAG, "ws-udp tcp open")
                        if (cont.isActive) cont.resume(Unit)
                    }

                    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                        lastRecvAtMs = System.currentTimeMillis()
                        val data = bytes.toByteArray()
                        // Only binary frames reach this override; each is counted and forwarded to
                        // the last UDP peer, or queued (up to 256) while no peer is known.
                        val n = recvCount.incrementAndGet()
                        val sock = socketRef.get()
                        val peer = peerRef.get()
                        if (sock != null && peer != null) {
                            // Logs the first 12 frames and then every 40th.
                            if (n <= 12 || n % 40 == 0) {
                                Log.i(TAG, "ws-udp recv n=$n len=${data.size}")
                            }
                            runCatching {
                                sock.send(DatagramPacket(data, data.size, peer))
                            }
                        } else {
                            if (pendingFromWs.size < MAX_PENDING_PACKETS) {
                                pendingFromWs.add(data)
                            } else {
                                Log.w(TAG, "ws-udp pending queue full; dropping packet")
                            }
                            Log.i(TAG, "ws-udp recv queued n=$n len=${data.size}")
                        }
                    }

                    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                        // After stop() this failure is the expected result of cancel(), so it only
                        // clears running.
                        if (!desired.get()) {
                            Log.d(TAG, "ws-udp closed")
                            running.set(false)
                            return
                        }
                        Log.e(TAG, "ws-udp failed code=${response?.code}", t)
                        // A failure during the open both fails the waiting coroutine and schedules
                        // a reconnect; a later failure schedules one only if no reconnect is
                        // already under way.
                        if (cont.isActive) {
                            cont.resumeWithException(t)
                            scheduleReconnect()
                        } else if (!reconnecting.get()) {
                            scheduleReconnect()
                        }
                    }

                    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                        Log.w(TAG, "ws-udp closing code=$code reason=$reason")
                        // Answers the server's close with a normal 1000 close, then reconnects
                        // while a session is wanted; after stop() it only clears running.
                        webSocket.close(1000, null)
                        if (desired.get() && !reconnecting.get()) {
                            scheduleReconnect()
                        } else if (!desired.get()) {
                            running.set(false)
                        }
                    }
                }
            val ws = baseClient.newWebSocket(request, listener)
            cont.invokeOnCancellation {
                runCatching { ws.cancel() }
            }
        }

    /**
     * Reconnects on a new daemon thread, because reconnectWs blocks for up to 10 seconds and is
     * triggered from the OkHttp listener and the pump thread.
     */
    private fun scheduleReconnect() {
        Thread({ reconnectWs(force = true) }, "awg-ws-re").apply {
            isDaemon = true
            start()
        }
    }

    /**
     * Reopens the WebSocket with the remembered URL and context on the calling thread, blocking
     * until the open finishes or fails. When desired is cleared it is re-armed only if
     * VpnRuntime.desiredTunnel is true, and unforced calls within 150 ms of the last attempt
     * return at once. Overlapping calls never run in parallel: they set reconnectPending, and the
     * active attempt schedules one more pass.
     */
    fun reconnectWs(force: Boolean = false) {
        if (!desired.get()) {
            if (VpnRuntime.desiredTunnel) {
                desired.set(true)
            } else {
                return
            }
        }
        val now = System.currentTimeMillis()
        if (!force && now - lastReconnectAt.get() < 150) return
        val url = lastWsUrl ?: return
        val ctx = lastAppContext ?: return
        if (!reconnecting.compareAndSet(false, true)) {
            reconnectPending.set(true)
            return
        }
        lastReconnectAt.set(now)
        // Prefers the network for the current underlay; when findBindNetwork finds none, the
        // previous bind network is kept.
        val typeNet = findBindNetwork(ctx) ?: lastBindNetwork
        lastBindNetwork = typeNet
        try {
            runCatching { wsRef.getAndSet(null)?.cancel() }
            tcpSocketRef.set(null)
            if (typeNet != null) {
                // Re-pins the API host's addresses on the chosen network before opening, racing
                // only IPv4 when it exists; any failure here is ignored and the open still
                // proceeds.
                runCatching { pinHappyEyeballs(cfHostname(), typeNet, true) }
            }
            runBlocking {
                withTimeout(10_000L) {
                    openWebSocket(ctx, url, typeNet)
                }
            }
            // A stop() while the open was pending leaves no session for it: the new connection is
            // closed, and running stays cleared.
            if (!desired.get()) {
                runCatching { wsRef.getAndSet(null)?.cancel() }
                return
            }
            // The new TCP socket is protected so its traffic stays out of the tunnel, and the
            // VpnService is told which network the tunnel now runs over.
            protectFromVpn()
            applyUnderlyingNetwork(typeNet)
            running.set(true)
            val sock = socketRef.get()
            if (sock != null) {
                // The pump may have ended after a receive error or been dropped by stop(); a new
                // one starts only when none is alive.
                val pump = pumpThread
                if (pump == null || !pump.isAlive) {
                    startPump(sock)
                }
            }
            if (!watchdogOn.get()) {
                startWatchdog()
            }
            Log.i(TAG, "ws-udp reconnected underlay=${currentUnderlay(ctx)}")
        } catch (e: Exception) {
            Log.e(TAG, "ws-udp reconnect failed", e)
            // A failed attempt marks another pass and sleeps 2 seconds first, so a dead network
            // yields one retry per 2 seconds plus the open time rather than a tight loop.
            reconnectPending.set(true)
            try {
                Thread.sleep(2_000)
            } catch (_: Exception) {
            }
        } finally {
            // Released before the pending check so that the scheduled pass can acquire it.
            reconnecting.set(false)
        }
        if (reconnectPending.getAndSet(false)) {
            scheduleReconnect()
        }
    }

    private fun startWatchdog() {
        // compareAndSet keeps a single watchdog thread; the flag is cleared when runWatchdog
        // exits, which lets reconnectWs start another.
        if (!watchdogOn.compareAndSet(false, true)) return
        val t = Thread(::runWatchdog, "awg-ws-watch")
        t.isDaemon = true
        t.start()
    }

    /** Reconnects when the WebSocket looks stalled or its send queue keeps overflowing without inbound traffic. */
    fun runWatchdog() {
        // Counters are compared with those from the previous 500 ms poll; staleSince marks when
        // the frozen state began, with 0 meaning not frozen.
        var lastRecv = recvCount.get()
        var lastSend = sendCount.get()
        var staleSince = 0L
        try {
            while (desired.get()) {
                Thread.sleep(500)
                if (!desired.get()) break
                val recv = recvCount.get()
                val send = sendCount.get()
                val openAt = lastWsOpenAt.get()
                val sinceOpen = System.currentTimeMillis() - openAt

                // Any inbound frame since the last poll clears the drop count, so only drops
                // without replies can trigger the saturation reconnect.
                if (recv > lastRecv) {
                    sendDrops.set(0)
                }
                if (WsStallPolicy.INSTANCE.queueSaturated(sendDrops.get()) && recv == lastRecv) {
                    Log.w(TAG, "ws-udp queue saturated, reconnect")
                    sendDrops.set(0)
                    // This reconnect is unforced, so it is skipped within 150 ms of the previous
                    // one; the baselines are re-read afterwards so that traffic during the
                    // reconnect is not compared against old values.
                    reconnectWs()
                    lastRecv = recvCount.get()
                    lastSend = sendCount.get()
                    continue
                }

                val frozen = WsStallPolicy.INSTANCE.isFrozen(
                    send,
                    recv,
                    lastRecv,
                    lastSend,
                    sinceOpen,
                )
                if (frozen) {
                    // Reconnects only once the frozen state has lasted long enough for
                    // WsStallPolicy: if freezing is first seen at time t, the polls at t+500 and
                    // t+1000 pass staleMs values of 500 and 1000 to shouldReconnect.
                    if (staleSince == 0L) staleSince = System.currentTimeMillis()
                    val staleMs = System.currentTimeMillis() - staleSince
                    if (WsStallPolicy.INSTANCE.shouldReconnect(true, staleMs)) {
                        Log.w(TAG, "ws-udp stall recv=$recv send=$send, reconnect")
                        reconnectWs()
                        lastRecv = recvCount.get()
                        lastSend = sendCount.get()
                        staleSince = 0L
                    }
                    // While frozen, the baselines are not advanced, so isFrozen keeps comparing
                    // against the last healthy poll.
                    continue
                } else {
                    staleSince = 0L
                }
                lastRecv = recv
                lastSend = send
            }
        } finally {
            // Cleared however the loop ends, an interrupt included, so startWatchdog can start a
            // fresh watchdog.
            watchdogOn.set(false)
        }
    }

    /** Binds the WebSocket's TCP sockets to the given underlying network. */
    class BoundSocketFactory(private val network: Network?) : SocketFactory() {
        /**
         * Every variant goes through bound(), so each socket OkHttp creates is recorded and bound
         * before it connects; the connecting variants use a 3-second connect timeout.
         */
        override fun createSocket(): Socket = bound(Socket())

        override fun createSocket(host: String, port: Int): Socket {
            return bound(Socket()).also { it.connect(InetSocketAddress(host, port), 3_000) }
        }

        override fun createSocket(host: String, port: Int, localHost: InetAddress?, localPort: Int): Socket {
            val socket = bound(Socket())
            // A local address is bound only when one is given, together with the given port.
            if (localHost != null) socket.bind(InetSocketAddress(localHost, localPort))
            socket.connect(InetSocketAddress(host, port), 3_000)
            return socket
        }

        override fun createSocket(host: InetAddress, port: Int): Socket {
            return bound(Socket()).also { it.connect(InetSocketAddress(host, port), 3_000) }
        }

        override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress?, localPort: Int): Socket {
            val socket = bound(Socket())
            if (localAddress != null) socket.bind(InetSocketAddress(localAddress, localPort))
            socket.connect(InetSocketAddress(address, port), 3_000)
            return socket
        }

        /**
         * Records the socket in tcpSocketRef, where the latest one wins, tunes it without failing
         * on errors, and binds it to the network; if binding fails, the socket stays on the
         * default route.
         */
        private fun bound(socket: Socket): Socket {
            tcpSocketRef.set(socket)
            runCatching {
                socket.keepAlive = true
                socket.tcpNoDelay = true
                socket.receiveBufferSize = 512 * 1024
                socket.sendBufferSize = 512 * 1024
            }
            val net = network
            if (net != null) {
                runCatching { net.bindSocket(socket) }
                    .onFailure { Log.w(TAG, "bindSocket failed, using default route", it) }
            }
            return socket
        }
    }
}


/**
 * Резолвит хост, отбрасывая два фиксированных адреса. Для API-хоста, а также для
 * *.trycloudflare.com и хоста cfHostname() без подходящих адресов — адреса из LteEntry.
 */
fun resolveLteEdge(hostname: String): List<InetAddress> {
    // The API host skips DNS entirely and gets the LteEntry list; other hosts are resolved, and
    // any lookup failure, including the converted NullPointerException, becomes an empty list.
    if (!hostname.equals("api.tunnelapp.example", ignoreCase = true)) {
        val addrs = runCatching {
            try {
                InetAddress.getAllByName(hostname).toList()
            } catch (e: NullPointerException) {
                throw UnknownHostException("Broken system behaviour for dns lookup of $hostname")
                    .apply { initCause(e) }
            }
        }.getOrDefault(emptyList())
        // If any address other than the two fixed ones remains, the remaining list is returned in
        // resolver order.
        val filtered = addrs.filter { addr ->
            addr.hostAddress != "203.0.113.10" && addr.hostAddress != "2001:db8::2"
        }
        if (filtered.isNotEmpty()) return filtered
        val allCloudflareEdges = hostname.endsWith("trycloudflare.com", ignoreCase = true) ||
            hostname.equals(cfHostname(), ignoreCase = true)
        if (!allCloudflareEdges) return emptyList()
    }
    // The fixed list puts every CF_V6 entry before every CF_V4 entry, and each entry is parsed
    // with getByName.
    return (LteEntry.CF_V6 + LteEntry.CF_V4).map { InetAddress.getByName(it) }
}

/**
 * The most recently pinned list regardless of host; either pinWsAddresses overload replaces it,
 * and clearWsPins clears it.
 */
private val pinnedWsAddrs = AtomicReference<List<InetAddress>?>(null)
/**
 * Pins are keyed by lowercased hostname, so lookups through hasWsPin ignore case.
 */
internal val pinnedByHost = ConcurrentHashMap<String, List<InetAddress>>()

fun cfHostname(): String = URI("https://api.tunnelapp.example").host

/**
 * Returns every IPv6 address before every IPv4 address, keeping resolver order within each family:
 * [v4a, v6a, v4b] becomes [v6a, v4a, v4b]. Throws when the lookup yields neither family.
 */
fun resolvePreferIpv6(hostname: String): List<InetAddress> {
    // NullPointerException системного резолвера отдаём как UnknownHostException
    val all = try {
        InetAddress.getAllByName(hostname).toList()
    } catch (e: NullPointerException) {
        throw UnknownHostException("Broken system behaviour for dns lookup of $hostname")
            .apply { initCause(e) }
    }
    val v6 = all.filterIsInstance<Inet6Address>()
    val v4 = all.filterIsInstance<Inet4Address>()
    Log.d("TunnelApp", "ws-udp dns $hostname v6=${v6.size} v4=${v4.size}")
    if (v6.isEmpty() && v4.isEmpty()) throw UnknownHostException("no addr for $hostname")
    return v6 + v4
}

/**
 * Updates only the host-independent pin; pinnedByHost is left unchanged.
 */
fun pinWsAddresses(addrs: List<InetAddress>) {
    pinnedWsAddrs.set(addrs)
}

/**
 * Writes both the per-host entry and the host-independent pin.
 */
fun pinWsAddresses(hostname: String, addrs: List<InetAddress>) {
    pinnedByHost[hostname.lowercase()] = addrs
    pinnedWsAddrs.set(addrs)
}

fun clearWsPins() {
    pinnedWsAddrs.set(null)
    pinnedByHost.clear()
}

/**
 * An empty pinned list counts as no pin.
 */
fun hasWsPin(hostname: String): Boolean =
    !pinnedByHost[hostname.lowercase()].isNullOrEmpty()

/**
 * Takes the validated Wi-Fi network, or else any Wi-Fi network, and returns true when any of its
 * link addresses passes ipv4IsTetherClient, or on API 30 and later its DHCP server address does;
 * with no connectivity service, Wi-Fi network or link properties, the answer is false.
 */
fun looksLikeCellularUplink(context: Context): Boolean {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        ?: return false
    val wifi = firstUnderlay(cm, NetworkCapabilities.TRANSPORT_WIFI, valid = true)
        ?: firstUnderlay(cm, NetworkCapabilities.TRANSPORT_WIFI, valid = false)
        ?: return false
    val props = cm.getLinkProperties(wifi) ?: return false
    val gateway = props.linkAddresses.any { addr ->
        ipv4IsTetherClient(addr.address.hostAddress)
    }
    if (gateway) return true
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        return ipv4IsTetherClient(props.dhcpServerAddress?.hostAddress)
    }
    return false
}

/**
 * False whenever LteEntry is not configured, whatever the underlay.
 */
fun shouldUseCloudflareEntry(context: Context): Boolean {
    if (!LteEntry.isConfigured) return false
    return currentUnderlay(context) == VpnUnderlay.Cellular
}

/**
 * True only when a Wi-Fi network (validated or not) and a cellular network both exist at the same
 * time.
 */
fun hasWifiAndCellular(context: Context): Boolean {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        ?: return false
    val wifi = firstUnderlay(cm, NetworkCapabilities.TRANSPORT_WIFI, valid = true)
        ?: firstUnderlay(cm, NetworkCapabilities.TRANSPORT_WIFI, valid = false)
    return wifi != null && findCellularBindNetwork(context) != null
}

/** Сеть для WSS после сбоя на Wi‑Fi: Wi‑Fi, если есть, иначе сотовая. */
fun <T> pickWssBindAfterWifiFail(wifiBind: T, cellular: T): T =
    wifiBind ?: cellular

/**
 * True when either path succeeded; false only when both failed.
 */
fun wssPreferQuietAfterWifiFail(wifiOk: Boolean, lteOk: Boolean): Boolean = wifiOk || lteOk

/**
 * True only when native failed while the other entry succeeded.
 */
fun shouldRetryNativeOnCellular(nativeOk: Boolean, cloudflareOk: Boolean): Boolean =
    !nativeOk && cloudflareOk

/** Только IPv4-адреса, если они есть; иначе весь список. */
fun ipv4OnlyIfPresent(all: List<InetAddress>): List<InetAddress> =
    all.filterIsInstance<Inet4Address>().ifEmpty { all }

/**
 * Резолвит хост и закрепляет его адреса; первым идёт тот, что быстрее подключился по TCP:443.
 * При ws — гонка только среди IPv4, иначе Happy Eyeballs: v6 сразу, v4 — через 250 ms.
 */
fun pinHappyEyeballs(hostname: String, bind: Network?, ws: Boolean) {
    // Resolution goes through resolveLteEdge, so its filtering and fixed-list fallback apply; an
    // empty result leaves the existing pins untouched.
    val addrs = resolveLteEdge(hostname)
    val v6 = addrs.filterIsInstance<Inet6Address>()
    val v4 = addrs.filterIsInstance<Inet4Address>()
    if (addrs.isEmpty()) return
    // In WebSocket mode, with no IPv4 address the unraced list is pinned as returned; otherwise
    // only the IPv4 addresses are raced and pinned, so IPv6 addresses are left out of the pin.
    if (ws) {
        if (v4.isEmpty()) {
            pinWsAddresses(hostname, addrs)
            return
        }
        val winner = raceIpv4Connect(v4, bind)
        pinWsAddresses(hostname, orderWinnerFirst(v4, winner))
        return
    }
    // The other mode races only the first address of each family, then orders both full lists
    // around the winner.
    val winner = raceTcpConnect(v6.firstOrNull(), v4.firstOrNull(), bind)
    pinWsAddresses(hostname, orderHappyEyeballs(v6, v4, winner))
}

/**
 * If one family is absent, the other's first address wins without probing. The IPv4 probe starts
 * 250 ms later and only if nothing has won yet; the call waits at most 1800 ms and returns null
 * when no probe connected, while probes still in flight keep running on daemon threads.
 */
private fun raceTcpConnect(v6: InetAddress?, v4: InetAddress?, bind: Network?): InetAddress? {
    if (v6 == null) return v4
    if (v4 == null) return v6
    val winner = AtomicReference<InetAddress?>(null)
    val done = CountDownLatch(1)

    fun probe(addr: InetAddress) = tryTcpSocket(bind, winner, done, addr)
    // v6 пробуем сразу, v4 — через 250 ms, если победителя ещё нет
    Thread { probe(v6) }.apply { isDaemon = true; name = "awg-he-v6" }.start()
    Thread { Thread.sleep(250); if (winner.get() == null) probe(v4) }.apply {
        isDaemon = true; name = "awg-he-v4"
    }.start()
    done.await(1_800, TimeUnit.MILLISECONDS)
    return winner.get()
}

/**
 * A single address wins without probing. Otherwise every address is probed in parallel with a 700
 * ms connect, and the wait ends after 780 ms or at the first success; null means none connected in
 * time.
 */
private fun raceIpv4Connect(v4: List<InetAddress>, bind: Network?): InetAddress? {
    val addrs = v4.filterIsInstance<Inet4Address>()
    if (addrs.isEmpty()) return null
    if (addrs.size == 1) return addrs[0]
    val winner = AtomicReference<InetAddress?>(null)
    val done = CountDownLatch(1)
    addrs.forEach { addr ->
        Thread {
            tryIpv4Socket(bind, addr, winner, done)
        }.apply { isDaemon = true; name = "awg-he-v4"; start() }
    }
    done.await(780, TimeUnit.MILLISECONDS)
    return winner.get()
}

/** Проба гонки Happy Eyeballs: TCP:443 к [addr] через [bind]; первый успех пишет [winner] и снимает [done]. */
fun tryTcpSocket(bind: Network?, winner: AtomicReference<InetAddress?>, done: CountDownLatch, addr: InetAddress) {
    // Binding failures are ignored, so the probe then uses the default route; the socket is closed
    // in every case, because it only measures reachability.
    val socket = Socket()
    try {
        runCatching { bind?.bindSocket(socket) }
        socket.connect(InetSocketAddress(addr, 443), 1_500)
        if (winner.compareAndSet(null, addr)) done.countDown()
    } catch (_: Exception) {
    } finally {
        runCatching { socket.close() }
    }
}

/** Проба гонки IPv4 (700 мс на connect), как [tryTcpSocket]. */
fun tryIpv4Socket(bind: Network?, addr: Inet4Address, winner: AtomicReference<InetAddress?>, done: CountDownLatch) {
    // raceIpv4Connect waits 780 ms, which leaves 80 ms after this 700 ms connect timeout for the
    // latch to be released.
    val socket = Socket()
    try {
        runCatching { bind?.bindSocket(socket) }
        socket.connect(InetSocketAddress(addr, 443), 700)
        if (winner.compareAndSet(null, addr)) done.countDown()
    } catch (_: Exception) {
    } finally {
        runCatching { socket.close() }
    }
}

/** Победитель первым, за ним адреса другого семейства, затем остальные адреса семейства победителя. */
fun orderHappyEyeballs(v6: List<InetAddress>, v4: List<InetAddress>, winner: InetAddress?): List<InetAddress> =
    when (winner) {
        is Inet6Address -> listOf<InetAddress>(winner) + v4 + v6.filter { it != winner }
        is Inet4Address -> listOf<InetAddress>(winner) + v6 + v4.filter { it != winner }
        else -> if (v4.isNotEmpty()) v4 + v6 else v6
    }

/**
 * Wifi uses only the given Wi-Fi value, even when it is null; Cellular prefers the first cellular
 * value and falls back to the second; None gives null.
 */
fun <T> pickBindTarget(underlay: VpnUnderlay, wifi: T, cellular: T, cellularFallback: T): T? =
    when (underlay) {
        VpnUnderlay.Wifi -> wifi
        VpnUnderlay.Cellular -> cellular ?: cellularFallback
        VpnUnderlay.None -> null
    }

/**
 * Wi-Fi must be validated here, while cellular may fall back to an unvalidated network; a null
 * result makes reconnectWs keep its previous network.
 */
fun findBindNetwork(context: Context): Network? {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        ?: return null
    return pickBindTarget(
        currentUnderlay(context),
        firstUnderlay(cm, NetworkCapabilities.TRANSPORT_WIFI, valid = true),
        firstUnderlay(cm, NetworkCapabilities.TRANSPORT_CELLULAR, valid = true),
        firstUnderlay(cm, NetworkCapabilities.TRANSPORT_CELLULAR, valid = false),
    )
}

/** Сотовая сеть: сначала проверенная, иначе любая. */
fun findCellularBindNetwork(context: Context): Network? {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        ?: return null
    return firstUnderlay(cm, NetworkCapabilities.TRANSPORT_CELLULAR, valid = true)
        ?: firstUnderlay(cm, NetworkCapabilities.TRANSPORT_CELLULAR, valid = false)
}

/**
 * Unlike findBindNetwork, both families fall back to an unvalidated network when no validated one
 * exists.
 */
fun findUnderlyingNetwork(context: Context): Network? {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        ?: return null
    return when (currentUnderlay(context)) {
        VpnUnderlay.Wifi ->
            firstUnderlay(cm, NetworkCapabilities.TRANSPORT_WIFI, valid = true)
                ?: firstUnderlay(cm, NetworkCapabilities.TRANSPORT_WIFI, valid = false)
        VpnUnderlay.Cellular ->
            firstUnderlay(cm, NetworkCapabilities.TRANSPORT_CELLULAR, valid = true)
                ?: firstUnderlay(cm, NetworkCapabilities.TRANSPORT_CELLULAR, valid = false)
        VpnUnderlay.None -> null
    }
}

/** Сообщает VpnService сеть, поверх которой идёт туннель. */
fun applyUnderlyingNetwork(network: Network?) {
    // Does nothing until the VpnService exists or when no network is given; a failure from
    // setUnderlyingNetworks is logged, not thrown.
    val svc = goVpnService() ?: return
    network ?: return
    runCatching { svc.setUnderlyingNetworks(arrayOf(network)) }
        .onSuccess { Log.i("TunnelApp", "ws-udp underlying=$network") }
        .onFailure { Log.w("TunnelApp", "setUnderlyingNetworks failed", it) }
}

/** VpnService бэкенда GoBackend, если он уже запущен. */
fun goVpnService(): VpnService? =
    runCatching {
        // Reads GoBackend's static vpnService field by reflection; the field must hold a Future,
        // and until that Future completes the result is null rather than a blocking wait. Any
        // reflection error is logged and also yields null.
        val field = GoBackend::class.java.getDeclaredField("vpnService")
        field.isAccessible = true
        @Suppress("UNCHECKED_CAST")
        val future = field.get(null) as? Future<Any?> ?: return null
        if (!future.isDone) return null
        future.get() as? VpnService
    }.onFailure {
        Log.w("TunnelApp", "ws-udp protect lookup failed", it)
    }.getOrNull()
