/*
 * Builds the split-tunnel setup: IPv4 allowed_ips for the TUN plus the IPv6 catch-all, and the app
 * packages routed around the VPN. allowedIps passes RU_IPV4_HOLES, EntryOrder.holeCidrs,
 * LOCKED_SPLIT_HOLES and DirectSites.cidrs to invertIpv4HolesBudget and serves cached lazy lists
 * when no extra ranges are given. excludedPackages merges pause-list JSON, RU_ANDROID_PACKAGES and
 * installed apps matched by isRussianPackage, removes this app and NEVER_EXCLUDE, keeps only
 * installed packages and lets ExcludeDefaults.dropKept decide last.
 */
package ru.welbezo.app.vpn

import android.content.Context
import org.json.JSONObject
import ru.welbezo.app.chrome.ExcludeDefaults

/**
 * Split-tunnel: allowed_ips для TUN и список пакетов, которые идут мимо VPN.
 */
object RuSplitTunnel {
    /**
     * A /32, so exactly one address joins the ranges listed below.
     */
    const val VPS_V4 = "203.0.113.10/32"

    /** Диапазоны, которые выгоняем из TUN. */
    val LOCKED_SPLIT_HOLES = listOf(
        VPS_V4,
        "5.45.192.0/18",
        "5.255.192.0/18",
        "77.88.0.0/18",
        "87.240.0.0/18",
        "87.240.128.0/18",
        "87.250.0.0/18",
        "87.250.192.0/18",
        "95.163.0.0/16",
        "217.69.128.0/17",
        "185.62.192.0/18",
        "185.138.0.0/16",
        "213.184.128.0/18",
        "85.198.64.0/18",
        "185.73.128.0/17",
        "176.114.0.0/15",
        "213.59.0.0/16",
        "84.252.128.0/18",
        "178.130.128.0/18",
        "217.12.0.0/17",
        "185.65.128.0/17",
        "185.71.0.0/16",
        "178.248.192.0/18",
        "212.164.0.0/16",
        "155.212.128.0/17",
    )

    /**
     * A getter that hands out RU_ANDROID_PACKAGES itself, not a copy.
     */
    val HARDCODED_PACKAGES: List<String>
        get() = RU_ANDROID_PACKAGES

    /**
     * Appended after the IPv4 result in every allowed_ips list, so the whole IPv6 space stays in
     * allowed_ips.
     */
    const val IPV6_CATCH_ALL = "::/0"

    /**
     * Built once on first access; later changes from EntryOrder.holeCidrs or DirectSites.cidrs are
     * not reflected here.
     */
    val allowedIpsWifi: List<String> by lazy {
        invertIpv4HolesBudget(
            RU_IPV4_HOLES + EntryOrder.holeCidrs(),
            LOCKED_SPLIT_HOLES + DirectSites.cidrs(),
        ) + IPV6_CATCH_ALL
    }

    // Сейчас совпадает с allowedIpsWifi.
    val allowedIpsLte: List<String> by lazy {
        invertIpv4HolesBudget(
            RU_IPV4_HOLES + EntryOrder.holeCidrs(),
            LOCKED_SPLIT_HOLES + DirectSites.cidrs(),
        ) + IPV6_CATCH_ALL
    }

    fun allowedIps(
        isLte: Boolean,
        extraV4: Collection<String> = emptyList(),
        extraV6: Collection<String> = emptyList(),
    ): List<String> {
        // Only this path looks at isLte; with extra ranges, both networks get the same freshly
        // built list on every call.
        if (extraV4.isEmpty()) {
            return if (isLte) allowedIpsLte else allowedIpsWifi
        }
        // extraV6 не используется.
        val ruHoles = ArrayList<String>(
            RU_IPV4_HOLES.size + 1 + extraV4.size,
        ).apply {
            addAll(RU_IPV4_HOLES)
            addAll(EntryOrder.holeCidrs())
            addAll(extraV4)
        }
        val positiveHoles = ArrayList<String>(
            LOCKED_SPLIT_HOLES.size + extraV4.size,
        ).apply {
            addAll(LOCKED_SPLIT_HOLES)
            addAll(extraV4)
            addAll(DirectSites.cidrs())
        }
        return invertIpv4HolesBudget(ruHoles, positiveHoles) + IPV6_CATCH_ALL
    }

    fun excludedPackages(
        context: Context,
        pauseListJson: JSONObject?,
        extraPackages: Collection<String> = emptyList(),
    ): List<String> {
        val selfPackage = context.packageName
        // If listing apps fails, installed is empty and onlyInstalled passes nothing on.
        val installed = installedPackages(context)
        // Order matters: mergePackages builds the candidates, onlyInstalled drops absent apps and
        // this app, and dropKept has the final say.
        return ExcludeDefaults.dropKept(
            context,
            onlyInstalled(
                mergePackages(parsePauseListPackages(pauseListJson), installed, selfPackage, extraPackages),
                installed,
                selfPackage,
            ),
        )
    }

    fun parsePauseListDomains(root: JSONObject?): List<String> {
        // A null root or a missing 'domains' array gives an empty list, never null.
        val array = root?.optJSONArray("domains") ?: return ArrayList()
        val out = ArrayList<String>()
        for (i in 0 until array.length()) {
            val item = array.optJSONObject(i) ?: continue
            // An entry without 'is_active' counts as active; only an explicit false skips it.
            if (!item.optBoolean("is_active", true)) continue
            val domain = item.optString("domain_pattern").trim()
            if (domain.isNotEmpty() && !domain.startsWith("*.")) out.add(domain)
        }
        return out
    }

    fun parsePauseListPackages(root: JSONObject?): List<String> {
        val array = root?.optJSONArray("apps") ?: return ArrayList()
        val out = ArrayList<String>()
        for (i in 0 until array.length()) {
            val item = array.optJSONObject(i) ?: continue
            // A missing 'platform' reads as an empty string and is skipped, like any value other
            // than 'android'.
            if (item.optString("platform") != "android") continue
            if (!item.optBoolean("is_active", true)) continue
            val pkg = item.optString("package_id").trim()
            if (pkg.isNotEmpty()) out.add(pkg)
        }
        return out
    }

    fun installedPackages(context: Context): List<String> {
        val pm = context.packageManager
        // Any exception from the package manager yields an empty list.
        return runCatching {
            pm.getInstalledApplications(0).map { it.packageName }
        }.getOrElse { emptyList() }
    }

    // Never excluded — must stay in tunnel regardless of pause-list / RU lists / heuristic.
    private val NEVER_EXCLUDE = setOf(
        "org.telegram.messenger",
        "org.telegram.messenger.web",
        "org.thunderdog.challegram",
        "com.android.chrome",
        "com.chrome.beta",
        "com.chrome.dev",
        "com.chrome.canary",
        "com.yandex.browser",
        "com.yandex.browser.beta",
        "com.yandex.browser.lite",
        "com.openai.chatgpt",
        "com.sec.android.app.sbrowser",
        "com.samsung.android.app.sbrowser",
        "org.mozilla.firefox",
        "org.mozilla.firefox_beta",
        "org.mozilla.focus",
        "com.brave.browser",
        "com.microsoft.emmx",
        "com.opera.browser",
        "com.opera.mini.native",
        "com.google.android.gm",
        "com.google.android.youtube",
        "com.google.android.apps.youtube.music",
        "com.google.android.apps.youtube.kids",
        "com.google.android.apps.youtube.creator",
        "com.whatsapp",
        "com.whatsapp.w4b",
        "com.instagram.android",
        "com.facebook.katana",
        "com.facebook.orca",
        "com.twitter.android",
        "com.zhiliaoapp.musically",
    )

    /**
     * Hash copy of RU_ANDROID_PACKAGES for fast membership checks, built on first use.
     */
    val ruPackageSet: HashSet<String> by lazy {
        HashSet<String>().apply {
            addAll(RU_ANDROID_PACKAGES)
        }
    }

    fun isRussianPackage(packageName: String, selfPackage: String? = null): Boolean {
        if (packageName.isBlank()) return false
        if (selfPackage != null && packageName == selfPackage) return false
        // Checks run in order, so NEVER_EXCLUDE beats every positive rule: a package in both
        // NEVER_EXCLUDE and ruPackageSet returns false.
        if (packageName in NEVER_EXCLUDE) return false
        if (packageName in ruPackageSet) return true
        if (packageName.startsWith("ru.")) return true
        // 'com.example.ru.app' matches through '.ru.', while 'com.truck' fails all three name
        // tests and falls to RU_PUBLISHER_PREFIXES.
        if (packageName.endsWith(".ru") || packageName.contains(".ru.")) return true
        return RU_PUBLISHER_PREFIXES.any { packageName.startsWith(it) }
    }

    fun mergePackages(
        apiPackages: List<String>,
        installed: List<String> = emptyList(),
        selfPackage: String? = null,
        extraPackages: Collection<String> = emptyList(),
    ): List<String> {
        val set = LinkedHashSet<String>()
        set.addAll(RU_ANDROID_PACKAGES)
        // API entries are not trimmed; only blank ones are dropped.
        set.addAll(apiPackages.filter { it.isNotBlank() })
        installed.filterTo(set) { isRussianPackage(it, selfPackage) }
        for (pkg in extraPackages) {
            val trimmed = pkg.trim()
            if (trimmed.isNotEmpty()) set.add(trimmed)
        }
        // Removals run after all additions, so this app and NEVER_EXCLUDE entries go even when the
        // API or the extras list them.
        if (selfPackage != null) set.remove(selfPackage)
        // Only RU_ANDROID_PACKAGES can supply an empty string here, since every other source
        // filters blanks.
        set.remove("")
        for (keep in NEVER_EXCLUDE) set.remove(keep)
        return set.toList()
    }

    fun onlyInstalled(
        merged: List<String>,
        installed: Collection<String>,
        selfPackage: String?,
    ): List<String> {
        val installedSet = HashSet<String>(installed.size + 1).apply { addAll(installed) }
        // Keeps merged order and drops this app even when it is installed.
        return merged.filter { pkg ->
            if (selfPackage != null && pkg == selfPackage) return@filter false
            pkg in installedSet
        }
    }

    fun staysInTunnel(packageName: String): Boolean = packageName in NEVER_EXCLUDE
}
