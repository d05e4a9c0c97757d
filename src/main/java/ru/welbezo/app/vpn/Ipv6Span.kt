/*
 * Holds an IPv6 range as inclusive 128-bit start and end bounds.
 */
package ru.welbezo.app.vpn

import java.math.BigInteger

data class Ipv6Span(val start: BigInteger, val end: BigInteger)
