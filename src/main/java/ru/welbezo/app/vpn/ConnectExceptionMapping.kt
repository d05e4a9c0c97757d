/*
 * Turns any connection error into a ConnectFailReason. The exception type is checked first, for
 * TLS errors and for HTTP status codes carried by ApiException. Next, the looks* helpers lowercase
 * the message and search it for fixed substrings, and last, the remaining exception types are
 * checked. When several checks could match, their order decides the result.
 */
package ru.welbezo.app.vpn

import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import javax.net.ssl.SSLException

import ru.welbezo.app.ApiException

fun mapConnectException(err: Throwable): ConnectFailReason {
    // A null message becomes empty, and every looks* helper returns false for a blank message.
    val message = err.message ?: ""
    if (err is SSLException) {
        return ConnectFailReason.Tls
    }
    if (err is ApiException) {
        // Specific codes are tried before the ranges, so 504 gives Timeout while 503 gives
        // NoConfig and 404 gives RequestRejected. Codes outside 400..599 give Unknown.
        return when (err.code) {
            401 -> ConnectFailReason.Authorization
            403 -> ConnectFailReason.AccessDenied
            408, 504 -> ConnectFailReason.Timeout
            429 -> ConnectFailReason.Busy
            in 500..599 -> ConnectFailReason.NoConfig
            in 400..499 -> ConnectFailReason.RequestRejected
            else -> ConnectFailReason.Unknown
        }
    }
    // Message checks come before type checks, so a SocketTimeoutException whose message mentions a
    // certificate maps to Tls, not Timeout. looksOffline runs last, so broad substrings such as
    // "timeout" only decide errors whose type matched nothing above.
    return when {
        looksTls(message) ->
            ConnectFailReason.Tls
        looksWss(message) ->
            ConnectFailReason.Wss
        looksControlPlaneStuck(message) ->
            ConnectFailReason.Dropped
        err is UnknownHostException ->
            ConnectFailReason.Dns
        err is SocketTimeoutException || err is InterruptedIOException ->
            ConnectFailReason.Timeout
        // ConnectException is a SocketException subclass, so either one gives ServerUnreachable.
        err is ConnectException || err is SocketException ->
            ConnectFailReason.ServerUnreachable
        looksOffline(message) ->
            ConnectFailReason.Offline
        else -> ConnectFailReason.Unknown
    }
}

fun looksControlPlaneStuck(msg: String): Boolean {
    if (msg.isBlank()) return false
    val m = msg.lowercase()
    return m.contains("refresh unavailable") ||
        m.contains("api socket protection failed")
}

fun looksOffline(msg: String): Boolean {
    if (msg.isBlank()) return false
    val m = msg.lowercase()
    return m.contains("offline") ||
        m.contains("unable to resolve") ||
        m.contains("failed to connect") ||
        m.contains("timeout") ||
        m.contains("econnrefused") ||
        m.contains("enetunreach") ||
        m.contains("ehostunreach") ||
        m.contains("network is unreachable") ||
        m.contains("no address associated")
}

fun looksTls(msg: String): Boolean {
    if (msg.isBlank()) return false
    val m = msg.lowercase()
    return m.contains("sslhandshake") ||
        m.contains("certificat") ||
        m.contains("trust anchor") ||
        m.contains("cleartext") ||
        (m.contains("ssl") && (m.contains("handshake") || m.contains("peer")))
}

fun looksWss(msg: String): Boolean {
    if (msg.isBlank()) return false
    val m = msg.lowercase()
    return m.contains("ws-udp") ||
        m.contains("websocket") ||
        m.contains("awg-ws") ||
        m.contains("trycloudflare") ||
        m.contains("104.16.230.132") ||
        m.contains("104.16.231.132")
}
