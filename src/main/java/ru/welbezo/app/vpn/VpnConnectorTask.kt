package ru.welbezo.app.vpn

import android.content.Context

import kotlin.jvm.functions.Function0

import kotlin.jvm.internal.Ref.ObjectRef

import org.json.JSONObject

/** Отложенный вызов сбора приложений VpnConnector: из JSONObject (kind 0) или из ссылки Ref.ObjectRef. */
class VpnConnectorTask(
    val context: Context,
    val payload: Any?,
    val packages: Set<String>,
    val kind: Int,
) : Function0<Any?> {
    override fun invoke(): Any? = when (kind) {
        // Kind 0 expects a JSONObject payload. Any other kind casts it to Ref.ObjectRef, so a mismatched
        // payload throws.
        0 -> VpnConnector.excludedAppsFromJson(context, payload as JSONObject, packages)
        else -> VpnConnector.excludedAppsFromPauseLists(context, payload as ObjectRef<JSONObject>, packages)
    }
}
