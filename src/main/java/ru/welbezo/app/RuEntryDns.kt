package ru.welbezo.app

import okhttp3.Dns

import java.net.InetAddress
import java.net.UnknownHostException

/**
 * DNS для OkHttp: системный lookup через InetAddress.getAllByName.
 */
internal object RuEntryDns : Dns {

    fun forgetWinner() {}

    override fun lookup(hostname: String): List<InetAddress> = try {
        InetAddress.getAllByName(hostname).toList()
    } catch (e: NullPointerException) {
        // Rethrows a NullPointerException from the system resolver as the UnknownHostException
        // that OkHttp's Dns expects, keeping the cause.
        throw UnknownHostException("Broken system behaviour for dns lookup of $hostname").apply { initCause(e) }
    }
}

/** Адрес, выигравший гонку TCP, первым, остальные в прежнем порядке; без победителя — список как есть. */
fun orderWinnerFirst(addrs: List<InetAddress>, winner: InetAddress?): List<InetAddress> =
    if (winner == null || winner !in addrs) addrs else listOf(winner) + addrs.filter { it != winner }
