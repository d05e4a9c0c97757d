/*
 * Groups consumer mail domains into provider sets and keeps private helpers that fold look-alike
 * Cyrillic and accented letters to Latin, strip noise from the local part and the domain, cut
 * short letter tails off known domains and map provider aliases to one domain. The public
 * canonicalize and looksLikeEmail pass their input to LoginValidation.
 */
package ru.welbezo.app

/**
 * Нормализация e-mail.
 */
object EmailIdentity {
    private val yandex = setOf("yandex.ru", "ya.ru", "yandex.com", "yandex.by",
        "yandex.kz", "yandex.net", "yandex.ua", "yandex.com.tr",
    )
    private val rambler = setOf("rambler.ru", "lenta.ru", "autorambler.ru",
        "myrambler.ru", "ro.ru", "r0.ru",
    )
    private val gmail = setOf("gmail.com", "googlemail.com")
    private val icloud = setOf("icloud.com", "me.com", "mac.com")
    private val mailru = setOf("mail.ru", "inbox.ru", "bk.ru", "list.ru",
        "internet.ru", "mail.ua",
    )

    // Все известные домены, от длинных к коротким.
    private val consumerByLength = (yandex + rambler + gmail + icloud + mailru).sortedByDescending { it.length }

    // Похожие на латиницу символы (кириллица, диакритика) -> латинские буквы.
    private val homoglyphs = mapOf(
        '\u0430' to 'a',
        '\u0435' to 'e',
        '\u043e' to 'o',
        '\u0441' to 'c',
        '\u0443' to 'y',
        '\u0445' to 'x',
        '\u0456' to 'i',
        '\u0457' to 'i',
        '\u0451' to 'e',
        '\u00f1' to 'n',
        '\u0144' to 'n',
        '\u0146' to 'n',
    )

    /**
     * Only exact set members are mapped, e.g. "ya.ru" gives "yandex.ru" and "me.com" gives
     * "icloud.com"; the mailru domains such as "bk.ru" have no branch and come back unchanged.
     */
    private fun canonicalDomain(d: String): String {
        if (d in yandex) return "yandex.ru"
        if (d in rambler) return "rambler.ru"
        if (d in gmail) return "gmail.com"
        if (d in icloud) return "icloud.com"
        return d
    }

    private fun cleanDomain(raw: String): String {
        var d = raw
        // Отбрасываем символы в начале до первой буквы, цифры или точки.
        while (d.isNotEmpty()) {
            val c = d.first()
            if (isAsciiLetter(c) || c.isDigit() || c == '.') break
            d = d.drop(1)
        }
        val cleaned = mapHomoglyphs(d).filter { isAsciiLetter(it) || it.isDigit() || it == '.' }
        return trimKnownDomain(cleaned.trim('.'))
    }

    private fun cleanLocal(raw: String): String =
        mapHomoglyphs(raw).filter { isAsciiLetter(it) || it.isDigit() || it in "._%+-" }

    private fun isAsciiLetter(c: Char): Boolean = c in 'a'..'z'

    private fun mapHomoglyphs(s: String): String = buildString(s.length) {
        for (c in s) {
            append(homoglyphs[c] ?: c)
        }
    }

    // Известный домен с хвостом из 1-4 латинских букв (например, "gmail.comx") сводим к самому домену.
    private fun trimKnownDomain(d: String): String {
        // The first known domain, longest first, that equals d or prefixes it with a 1-4 letter
        // tail wins: "mail.rux" gives "mail.ru", but "mail.ruxxxxx" (five letters) or "mail.ru1"
        // (a digit) is returned unchanged.
        for (known in consumerByLength) {
            if (d == known) return known
            if (d.startsWith(known)) {
                val tail = d.substring(known.length)
                if (tail.length in 1..4 && tail.all { isAsciiLetter(it) }) return known
            }
        }
        return d
    }

    fun canonicalize(raw: String): String = LoginValidation.normalizeEmail(raw)

    fun looksLikeEmail(s: String): Boolean = LoginValidation.isEmail(s)
}
