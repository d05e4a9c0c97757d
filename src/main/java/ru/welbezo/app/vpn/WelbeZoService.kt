/*
 * Subclass of the strongSwan CharonVpnService that adds only the intent action names and extra
 * keys for connecting and disconnecting; all runtime behaviour comes from the base service.
 */
package ru.welbezo.app.vpn

import org.strongswan.android.logic.CharonVpnService

/**
 * Кастомный [CharonVpnService] для Dubna VPN.
 */
class WelbeZoService : CharonVpnService() {
    companion object {
        const val ACTION_CONNECT = "ru.welbezo.app.vpn.CONNECT"
        const val ACTION_DISCONNECT = "ru.welbezo.app.vpn.DISCONNECT"
        const val EXTRA_HOST = "host"
        const val EXTRA_USER = "user"
        const val EXTRA_SECRET = "secret"
        const val EXTRA_REMOTE_ID = "remote_id"
        const val EXTRA_SERVER_CERT = "server_cert_pem"
        const val EXTRA_EXCLUDED_APPS = "excluded_apps"
    }
}
