package ru.welbezo.app.vpn

import org.amnezia.awg.crypto.KeyPair
import org.json.JSONObject
import ru.welbezo.app.DubnaApp

/** Взять кэшированный конфиг или запросить новый у API для публичного ключа. */
internal suspend fun connectConfig(
    reuse: Boolean,
    cachedCfg: JSONObject?,
    app: DubnaApp,
    keyPair: KeyPair,
): JSONObject =
    if (reuse) {
        // reuse=true requires a non-null cachedCfg; a null one throws NullPointerException here.
        cachedCfg!!
    } else {
        // Runs before every API config request; the cached path makes no API call.
        app.api.ensureFreshAccess()
        app.api.connectConfig(keyPair.publicKey.toBase64())
    }
