/*
 * Holds an IPv4 range as inclusive numeric start and end bounds.
 */
package ru.welbezo.app.vpn

data class Ipv4Span(val start: Long, val end: Long)
