package ru.welbezo.app.vpn

import kotlin.jvm.functions.Function1 as c_2

import kotlin.jvm.internal.Ref.BooleanRef as q_2
import kotlin.jvm.internal.Ref.LongRef as t_2

/** Передаёт строку вместе с захваченными ссылками обработчику, выбранному по mode. */
class VpnStringInvoker(
    val firstRef: t_2,
    val secondRef: t_2,
    val stateRef: q_2,
    val mode: Int,
) : c_2<Any?, Any?> {
    override fun invoke(o: Any?): Any? = when (mode) {
        // Mode 0 parses the line. Any other mode accumulates it. A non-null, non-String argument
        // throws ClassCastException.
        0 -> TunnelTraffic.parseTunLine(firstRef, secondRef, stateRef, o as String?)
        else -> VpnConnector.accumulateTunLine(firstRef, secondRef, stateRef, o as String?)
    }
}
