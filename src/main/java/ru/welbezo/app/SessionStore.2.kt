package ru.welbezo.app

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import org.json.JSONObject

/**
 * The name is the preferences file name; this delegate must stay the only one declared for it,
 * since DataStore allows one active instance per file.
 */
internal val Context.dataStore: DataStore<Preferences>
    by preferencesDataStore(name = "welbezo_session")

/**
 * Keeps only the connection fields of a cached connect response.
 * Returns null when the endpoint or server public key is blank, or the input is not valid JSON.
 */
fun sanitizeConnectCache(raw: String): String? {
    return try {
        val src = JSONObject(raw)
        val keep = listOf(
            "server_hostname",
            "server_public_ip",
            "wg_server_public_key",
            "wg_endpoint",
            "wg_listen_port",
            "wg_client_address",
            "wg_ws_endpoints",
            "wg_allowed_ips",
            "wg_dns",
            "wg_persistent_keepalive",
            "awg_jc",
            "awg_jmin",
            "awg_jmax",
            "awg_s1",
            "awg_s2",
            "awg_h1",
            "awg_h2",
            "awg_h3",
            "awg_h4",
            "pause_lists",
        )
        val filtered = JSONObject()
        // Keys outside this list are dropped; a listed key that is absent stays absent.
        keep.forEach { key ->
            if (src.has(key)) filtered.put(key, src.get(key))
        }
        // optString yields an empty string for a missing key, so an absent endpoint or key counts
        // as blank.
        val endpoint = filtered.optString("wg_endpoint")
        val serverPublic = filtered.optString("wg_server_public_key")
        if (endpoint.isBlank() || serverPublic.isBlank()) null else filtered.toString()
    } catch (e: Exception) {
        null
    }
}
