/*
 * Builds sockets for API traffic. When a system VPN is up, the socket is protected through the VPN
 * service, and it is then bound to an underlay network if one is found. Every address-taking
 * overload resolves the host and goes through connected, which starts from that same unconnected
 * socket. On any exception the socket is closed before the error is rethrown.
 */
package ru.welbezo.app.vpn

import android.content.Context
import android.util.Log

import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket

import javax.net.SocketFactory

class ControlPlaneSocketFactory(private val context: Context) : SocketFactory() {
    @Throws(IOException::class)
    override fun createSocket(): Socket {
        val underlay = findUnderlyingNetwork(context)
        val socket = Socket()
        try {
            val systemVpnUp = VpnRuntime.isSystemVpnUp(context)
            val vpnService = goVpnService()
            if (systemVpnUp && vpnService != null) {
                // An exception from protect counts as not protected. The socket still goes on to
                // the underlay binding below, which also happens when no system VPN is up.
                val protected = runCatching { vpnService.protect(socket) }.getOrNull() == true
                if (!protected) {
                    Log.w("WelbeZo", "API protect skipped; binding to underlay")
                }
            }
            // A bind failure is only logged, so the socket may still use the default route.
            if (underlay != null) {
                runCatching { underlay.bindSocket(socket) }
                    .onFailure { Log.w("WelbeZo", "API bind underlay failed", it) }
            } else {
                Log.w("WelbeZo", "API using default route; no underlay network")
            }
            return socket
        } catch (error: Exception) {
            socket.close()
            throw error
        }
    }

    @Throws(IOException::class)
    override fun createSocket(host: String, port: Int): Socket =
        connected(InetAddress.getByName(host), port)

    @Throws(IOException::class)
    override fun createSocket(host: java.net.InetAddress, port: Int): Socket =
        connected(host, port)

    @Throws(IOException::class)
    override fun createSocket(host: String, port: Int, localHost: java.net.InetAddress, localPort: Int): Socket =
        connected(InetAddress.getByName(host), port, localHost, localPort)

    @Throws(IOException::class)
    override fun createSocket(host: java.net.InetAddress, port: Int, localHost: java.net.InetAddress, localPort: Int): Socket =
        connected(host, port, localHost, localPort)

    private fun connected(
        host: java.net.InetAddress,
        port: Int,
        localHost: java.net.InetAddress? = null,
        localPort: Int = 0,
    ): Socket {
        val socket = createSocket()
        try {
            // An optional local bind happens before connect, as Socket requires; connect then
            // times out after 8000 ms.
            localHost?.let { socket.bind(InetSocketAddress(it, localPort)) }
            socket.connect(InetSocketAddress(host, port), 8000)
            return socket
        } catch (error: Exception) {
            socket.close()
            throw error
        }
    }
}
