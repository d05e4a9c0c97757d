/*
 * Treats IPv6 addresses as unsigned 128-bit BigIntegers so that lists of excluded CIDR "holes" can
 * be turned into the CIDR blocks covering everything else. Holes are parsed into inclusive
 * Ipv6Span ranges, sorted and merged, and the gaps between them are split into aligned blocks by
 * summarizeIpv6 and formatted back to text. It also maps a 10.9.x.y client address to an IPv6
 * tunnel address, builds /64 holes, and tests whether an address falls inside given CIDRs.
 */
package ru.welbezo.app.vpn

import java.math.BigInteger
import java.net.Inet6Address
import java.net.InetAddress

private val IPV6_MAX: BigInteger = BigInteger.ONE.shiftLeft(128).subtract(BigInteger.ONE)

// Maps a 10.9.x.y client address to its fd00:9::x:y tunnel address.
fun clientTunnelIpv6(clientAddress: String): String? {
    val ipv4 = clientAddress.substringBefore('/').trim()
    val parts = ipv4.split('.')
    if (parts.size != 4 || parts[0] != "10" || parts[1] != "9") {
        return null
    }
    val c = parts[2].toIntOrNull() ?: return null
    val d = parts[3].toIntOrNull() ?: return null
    if (c !in 0..255 || d !in 0..255) {
        return null
    }
    return "fd00:9::${c.toString(16)}:${d.toString(16)}/128"
}

fun tunnelInterfaceAddresses(clientAddress: String): List<String> =
    listOfNotNull(clientAddress, clientTunnelIpv6(clientAddress))

fun ipv6ToBig(ip: String): BigInteger {
    // An IPv4 literal resolves to Inet4Address and is rejected here.
    val addr = InetAddress.getByName(ip) as? Inet6Address ?: throw IllegalArgumentException("bad ipv6 $ip")
    return BigInteger(1, addr.address)
}

fun formatIpv6(addr: BigInteger): String {
    var bytes = addr.toByteArray()
    val out = ByteArray(16)
    // toByteArray can add a leading sign byte, giving 17 bytes, so only the low 16 are kept;
    // shorter arrays are left-padded with zeros.
    if (bytes.size > 16) {
        bytes = bytes.copyOfRange(bytes.size - 16, bytes.size)
    }
    bytes.copyInto(out, destinationOffset = 16 - bytes.size)
    return formatIpv6Bytes(out)
}

private fun formatIpv6Bytes(bytes: ByteArray): String =
    (InetAddress.getByAddress(bytes) as Inet6Address).hostAddress ?: "::"

fun parseIpv6Cidr(cidr: String): Ipv6Span {
    val parts = cidr.split("/", limit = 2)
    val ip = ipv6ToBig(parts[0])
    // A missing prefix means a single address (/128), and a non-numeric prefix throws.
    val prefix = if (parts.size == 2) parts[1].toInt() else 128
    require(prefix in 0..128) { "bad prefix $cidr" }
    val bits = 128 - prefix
    // For /64, bits is 64, so the mask is 64 ones followed by 64 zeros; /0 needs the explicit zero
    // mask.
    val mask = if (prefix == 0) BigInteger.ZERO else IPV6_MAX.shiftRight(bits).shiftLeft(bits)
    val start = ip.and(mask)
    // not() gives a negative BigInteger, and masking with IPV6_MAX keeps only the 128 host bits
    // that get set.
    val end = start.or(mask.not().and(IPV6_MAX))
    return Ipv6Span(start, end)
}

fun mergeIpv6Holes(holes: List<String>): List<Ipv6Span> {
    if (holes.isEmpty()) return emptyList()
    val sorted = holes.map { parseIpv6Cidr(it) }.sortedBy { it.start }
    val merged = mutableListOf<Ipv6Span>()
    for (span in sorted) {
        val last = merged.lastOrNull()
        // Spans that overlap or sit directly next to each other (start equal to end + 1) are
        // joined into one.
        if (last == null || span.start > last.end.add(BigInteger.ONE)) {
            merged.add(span)
        } else {
            merged[merged.lastIndex] = Ipv6Span(
                last.start,
                last.end.max(span.end),
            )
        }
    }
    return merged
}

// Covers [start, end] with the fewest aligned CIDR blocks.
fun summarizeIpv6(start: BigInteger, end: BigInteger): List<String> {
    val out = mutableListOf<String>()
    val one = BigInteger.ONE
    var cur = start
    while (cur <= end) {
        var size = one
        var prefix = 128
        // Greedily grows the block while cur stays aligned to it and it ends at or before end; for
        // [::1, ::3] this yields ::1/128 and then ::2/127.
        while (prefix > 0) {
            val nextSize = size.shiftLeft(1)
            if (cur.and(nextSize.subtract(one)) != BigInteger.ZERO) break
            if (cur.add(nextSize).subtract(one) > end) break
            size = nextSize
            prefix--
        }
        out.add("${formatIpv6(cur)}/$prefix")
        cur = cur.add(size)
    }
    return out
}

fun invertIpv6Holes(holes: List<String>): List<String> {
    val merged = mergeIpv6Holes(holes)
    // With no holes, the whole address space is returned.
    if (merged.isEmpty()) return listOf("::/0")
    val out = mutableListOf<String>()
    var cursor = BigInteger.ZERO
    for (span in merged) {
        if (cursor < span.start) {
            out.addAll(summarizeIpv6(cursor, span.start.subtract(BigInteger.ONE)))
        }
        cursor = span.end.add(BigInteger.ONE)
    }
    // After a hole ending at IPV6_MAX, cursor is one past the range and no tail block is added.
    if (cursor <= IPV6_MAX) {
        out.addAll(summarizeIpv6(cursor, IPV6_MAX))
    }
    return out
}

fun ipv6Hole64(addr: Inet6Address): String {
    val bytes = addr.address.copyOf()
    // Zeroing the last 8 bytes keeps the 64-bit network prefix.
    for (i in 8 until 16) bytes[i] = 0
    return "${formatIpv6Bytes(bytes)}/64"
}

fun ipv6InCidrs(ip: String, cidrs: List<String>): Boolean {
    val addr = ipv6ToBig(ip)
    return cidrs.any { cidr ->
        if (!cidr.contains(':')) return@any false
        val (start, end) = parseIpv6Cidr(cidr)
        addr >= start && addr <= end
    }
}
