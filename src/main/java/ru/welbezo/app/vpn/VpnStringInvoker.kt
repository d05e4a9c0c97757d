/*
 * Adapts a one-argument function so that each line it receives goes, with two captured long
 * references and a boolean reference, to one of two tun-line handlers picked by mode.
 */
package ru.welbezo.app.vpn

import kotlin.jvm.functions.Function1

import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.LongRef

/** Передаёт строку вместе с захваченными ссылками обработчику, выбранному по mode. */
class VpnStringInvoker(
    val firstRef: LongRef,
    val secondRef: LongRef,
    val stateRef: BooleanRef,
    val mode: Int,
) : Function1<Any?, Any?> {
    /**
     * Mode 0 goes to TunnelTraffic.parseTunLine. Any other value goes to
     * VpnConnector.accumulateTunLine.
     */
    override fun invoke(line: Any?): Any? = when (mode) {
        // The argument is cast to String?, so null passes through but a non-string argument throws
        // ClassCastException.
        0 -> TunnelTraffic.parseTunLine(firstRef, secondRef, stateRef, line as String?)
        else -> VpnConnector.accumulateTunLine(firstRef, secondRef, stateRef, line as String?)
    }
}
