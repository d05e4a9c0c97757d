/*
 * Passes possibly null lists to the pause-list parser, then to PauseHoles.fromHosts.
 */
package ru.welbezo.app.vpn

import org.json.JSONObject

internal fun extraV4(lists: JSONObject?): List<String> = PauseHoles.fromHosts(RuSplitTunnel.parsePauseListDomains(lists))
