package ru.welbezo.app.vpn

/** Пакеты, которые идут мимо VPN: Kotlin-вид Java-геттеров [RuApps]. */
val RU_ANDROID_PACKAGES: List<String>
    get() = RuApps.getRU_ANDROID_PACKAGES()

val RU_PUBLISHER_PREFIXES: List<String>
    get() = RuApps.getRU_PUBLISHER_PREFIXES()

/**
 * Российские IPv4-блоки, которые выводятся из туннеля (split): сети Яндекса и VK / Mail.ru.
 */
val RU_IPV4_HOLES: List<String> = listOf(
    "5.45.192.0/18",
    "5.255.192.0/18",
    "37.9.64.0/18",
    "77.88.0.0/18",
    "87.250.224.0/19",
    "93.158.128.0/18",
    "95.108.128.0/17",
    "213.180.192.0/19",
    "87.240.128.0/18",
    "93.186.224.0/20",
    "94.100.176.0/20",
    "95.142.192.0/20",
    "95.163.0.0/16",
    "217.69.128.0/20",
)
