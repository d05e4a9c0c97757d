/*
 * Checks that WsUdpBridge.stop() also closes a connection that a reconnect opens after it. The
 * local server holds the reconnect's handshake until stop() has run, then reports when that socket
 * closes or fails.
 */
package ru.welbezo.app.vpn

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The WebSocket bridge against a local WebSocket server. */
@RunWith(RobolectricTestRunner::class)
class WsUdpBridgeTest {
    @Test
    fun stopDuringAReconnectClosesItsNewConnection() {
        // reopening marks the reconnect's handshake reaching the server, answer lets the server
        // reply, and closed marks that socket ending.
        val reopening = CountDownLatch(1)
        val answer = CountDownLatch(1)
        val closed = CountDownLatch(1)
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // The second handshake is the reconnect's: it is answered only once the test has stopped the bridge.
                val reconnect = server.requestCount == 2
                // Blocking here keeps reconnectWs inside its handshake, so stop() lands while the
                // new connection is still opening.
                if (reconnect) { reopening.countDown(); answer.await() }
                return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                    // Only the second handshake's socket counts down, so closing the first
                    // connection cannot pass the test.
                    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { if (reconnect) closed.countDown() }
                    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) { if (reconnect) closed.countDown() }
                })
            }
        }
        server.start()
        try {
            WsUdpBridge.bindUdp()
            // MockWebServer gives an http URL, and replacing that prefix gives the ws scheme.
            val url = server.url("/ws").toString().replaceFirst("http", "ws")
            runBlocking { WsUdpBridge.attachWebSocket(ApplicationProvider.getApplicationContext<Context>(), url, null, "ticket") }
            // reconnectWs blocks on the held handshake, so it runs on its own thread.
            val reconnect = thread { WsUdpBridge.reconnectWs(force = true) }
            assertTrue(reopening.await(10, TimeUnit.SECONDS))
            WsUdpBridge.stop()
            // Releasing the server after stop() lets the handshake finish against a stopped
            // bridge.
            answer.countDown()
            // reconnectWs must have returned before the close is awaited.
            reconnect.join()
            assertTrue("the reconnect's connection stayed open after stop()", closed.await(5, TimeUnit.SECONDS))
        } finally {
            // Counting down an already released latch does nothing. Here it frees a held server
            // thread when an assertion fails early, before the bridge is stopped and the server
            // shut down.
            answer.countDown()
            WsUdpBridge.stop()
            server.shutdown()
        }
    }
}
