/*
 * Computes IPv4 route lists as CIDR strings. Holes are parsed into inclusive Long spans, merged,
 * optionally cut by never-hole spans, and the gaps between them are written out again as aligned
 * CIDR blocks. The budget variant chooses which holes to keep so that the complement fits a CIDR
 * count limit. Addresses are unsigned 32-bit values held in Long, from 0 to 0xFFFFFFFF.
 */
package ru.welbezo.app.vpn

/** Максимальное число CIDR в результате [invertIpv4HolesBudget] по умолчанию. */
const val ALLOWED_IPV4_BUDGET = 256

/** Дополнение объединённых holes до всего IPv4-пространства в виде списка CIDR. */
fun invertIpv4Holes(holes: List<String>): List<String> {
    val merged = mergeIpv4Holes(holes)
    return invertMerged(merged)
}

/**
 * Дополнение holes+locked (за вычетом neverHoles) до /0: спаны, пересекающиеся с locked,
 * исключаются всегда, остальные — от крупных к мелким, пока результат укладывается в budget.
 */
fun invertIpv4HolesBudget(
    holes: List<String>,
    locked: Collection<String>,
    budget: Int = ALLOWED_IPV4_BUDGET,
    neverHoles: Collection<String> = NeverHoles.V4,
): List<String> {
    // neverHoles are punched out of the combined holes and locked entries, so those addresses
    // always stay in the complement.
    val never = mergeIpv4Holes(neverHoles.toList())
    val allHoles = ArrayList<String>(holes.size + locked.size).apply {
        addAll(holes)
        addAll(locked)
    }
    val blocked = mergeIpv4Holes(allHoles)
    val excluded = subtractSpans(blocked, never)
    if (excluded.isEmpty()) {
        return listOf("0.0.0.0/0")
    }
    val lockedMerged = subtractSpans(
        mergeIpv4Holes(locked.toList()),
        never,
    )

    val must = mutableListOf<Ipv4Span>()
    val optional = mutableListOf<Ipv4Span>()
    for (b in excluded) {
        // A merged span that touches any locked span is required in full, even if most of it came
        // from ordinary holes.
        if (lockedMerged.any { overlaps(it, b) }) {
            must.add(b)
        } else {
            optional.add(b)
        }
    }
    // Larger optional spans are offered first, so the budget goes to the widest holes.
    optional.sortByDescending { it.end - it.start }

    var chosen = mergeSpanList(must)
    var inverted = invertMerged(chosen)
    // When the required spans alone exceed the budget, that over-budget list is returned
    // unchanged.
    if (inverted.size > budget) {
        return inverted
    }

    // A span is kept only if the complement still fits. A rejected span does not stop smaller
    // later spans from being tried.
    for (span in optional) {
        val candidate = mergeSpanList(chosen + span)
        val candidateInv = invertMerged(candidate)
        if (candidateInv.size <= budget) {
            chosen = candidate
            inverted = candidateInv
        }
    }
    return inverted
}

fun invertMerged(merged: List<Ipv4Span>): List<String> {
    if (merged.isEmpty()) {
        return listOf("0.0.0.0/0")
    }
    val out = ArrayList<String>()
    var cursor = 0L
    for (range in merged) {
        if (cursor < range.start) {
            out.addAll(summarizeIpv4(cursor, range.start - 1))
        }
        cursor = range.end + 1
    }
    if (cursor <= 0xFFFFFFFFL) {
        out.addAll(summarizeIpv4(cursor, 0xFFFFFFFFL))
    }
    return out
}

fun overlaps(a: Ipv4Span, b: Ipv4Span): Boolean =
    a.start <= b.end && b.start <= a.end

fun mergeIpv4Holes(holes: List<String>): List<Ipv4Span> {
    if (holes.isEmpty()) return emptyList()
    val ranges = ArrayList<Ipv4Span>(holes.size)
    for (hole in holes) {
        ranges.add(parseIpv4Cidr(hole))
    }
    return mergeSpanList(ranges)
}

fun mergeSpanList(ranges: List<Ipv4Span>): List<Ipv4Span> {
    if (ranges.isEmpty()) return emptyList()
    val sorted = ranges.sortedBy { it.start }
    val merged = ArrayList<Ipv4Span>()
    for (range in sorted) {
        val last = merged.lastOrNull()
        if (last == null || range.start > last.end + 1) {
            merged.add(range)
        } else {
            merged[merged.lastIndex] = Ipv4Span(
                last.start,
                maxOf(last.end, range.end),
            )
        }
    }
    return merged
}

/**
 * Each punch splits every overlapping hole into the parts left and right of it. The result is then
 * sorted and merged again.
 */
fun subtractSpans(holes: List<Ipv4Span>, punches: List<Ipv4Span>): List<Ipv4Span> {
    var current = holes
    for (punch in punches) {
        val next = ArrayList<Ipv4Span>(current.size + 1)
        for (hole in current) {
            if (hole.end < punch.start || hole.start > punch.end) {
                next.add(hole)
            } else {
                if (hole.start < punch.start) {
                    next.add(Ipv4Span(hole.start, punch.start - 1))
                }
                if (hole.end > punch.end) {
                    next.add(Ipv4Span(punch.end + 1, hole.end))
                }
            }
        }
        current = next
    }
    return mergeSpanList(current)
}

fun parseIpv4(ip: String): Long {
    val parts = ip.split('.')
    require(parts.size == 4) { "bad ipv4 $ip" }
    var result = 0L
    for (part in parts) {
        val octet = part.toInt()
        require(octet in 0..255) { "bad ipv4 $ip" }
        result = result shl 8 or octet.toLong()
    }
    return result
}

fun parseIpv4Cidr(cidr: String): Ipv4Span {
    val slash = cidr.split("/", limit = 2)
    val base = parseIpv4(slash[0])
    val prefix = if (slash.size == 2) slash[1].toInt() else 32
    require(prefix in 0..32) { "bad prefix $cidr" }
    val mask = if (prefix == 0) 0L else (0xFFFFFFFFL shl (32 - prefix)) and 0xFFFFFFFFL
    val start = base and mask
    val end = start or ((mask.inv()) and 0xFFFFFFFFL)
    return Ipv4Span(start, end)
}

fun summarizeIpv4(start: Long, end: Long): List<String> {
    val out = ArrayList<String>()
    var cur = start
    while (cur <= end) {
        var prefix = 32
        var size = 1L
        while (prefix > 0) {
            val next = size shl 1
            if ((cur and (next - 1)) != 0L || cur + next - 1 > end) break
            size = next
            prefix--
        }
        out.add("${ipv4ToString(cur)}/$prefix")
        cur += size
    }
    return out
}

fun ipv4ToString(value: Long): String =
    "${(value ushr 24) and 0xFF}.${(value ushr 16) and 0xFF}.${(value ushr 8) and 0xFF}.${value and 0xFF}"

/** Попадает ли IPv4-адрес в один из CIDR списка (IPv6-записи пропускаются). */
fun ipv4InCidrs(ip: String, cidrs: List<String>): Boolean {
    val addr = parseIpv4(ip)
    return cidrs.any { cidr ->
        if (cidr.contains(':')) return@any false
        // A malformed IPv4 entry throws here rather than making the result false.
        val range = parseIpv4Cidr(cidr)
        addr in range.start..range.end
    }
}

/** Сеть /24, содержащая адрес (суффикс /N во входе отбрасывается). */
fun ipv4Slash24(ip: String): String {
    val base = parseIpv4(ip.substringBefore('/'))
    return "${ipv4ToString(base and 0xFFFFFF00L)}/24"
}
