/*
 * Lists the reasons a VPN connect attempt can fail. Each reason pairs a title and body string
 * resource for the error screen with a short support code from getCode. The code prefix groups
 * reasons by layer: network, server, tunnel, TLS, app, authorization and API. None and Unknown
 * show the same generic title and body and share the code VPN-999.
 */
package ru.welbezo.app.vpn;

import kotlin.NoWhenBranchMatchedException;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import ru.welbezo.app.R;

public enum ConnectFailReason {
    None(R.string.home_status_error, R.string.error_unknown_body),
    Offline(R.string.error_offline_title, R.string.error_offline_body),
    NoConfig(R.string.error_noconfig_title, R.string.error_noconfig_body),
    Handshake(R.string.error_handshake_title, R.string.error_handshake_body),
    Wss(R.string.error_wss_title, R.string.error_wss_body),
    CellularNotReady(R.string.error_lte_title, R.string.error_lte_body),
    VpnPermission(R.string.vpn_permission_title, R.string.vpn_permission_body),
    Migrate(R.string.error_migrate_title, R.string.error_migrate_body),
    Tls(R.string.error_tls_title, R.string.error_tls_body),
    Dropped(R.string.error_dropped_title, R.string.error_dropped_body),
    Busy(R.string.error_busy_title, R.string.error_busy_body),
    OtherVpn(R.string.error_othervpn_title, R.string.error_othervpn_body),
    Dns(R.string.error_dns_title, R.string.error_dns_body),
    Timeout(R.string.error_timeout_title, R.string.error_timeout_body),
    ServerUnreachable(R.string.error_server_title, R.string.error_server_body),
    Authorization(R.string.error_auth_title, R.string.error_auth_body),
    AccessDenied(R.string.error_access_title, R.string.error_access_body),
    RequestRejected(R.string.error_request_title, R.string.error_request_body),
    Unknown(R.string.home_status_error, R.string.error_unknown_body);

    /**
     * Built once from values(), so getEntries returns the constants in declaration order without
     * cloning the array on each call.
     */
    private static final EnumEntries<ConnectFailReason> ENTRIES = EnumEntriesKt.enumEntries(values());
    private final int titleRes;
    private final int bodyRes;

    /**
     * Both arguments are Android string resource ids for the caller to resolve, not text.
     */
    ConnectFailReason(int titleRes, int bodyRes) {
        this.titleRes = titleRes;
        this.bodyRes = bodyRes;
    }

    public static EnumEntries<ConnectFailReason> getEntries() { return ENTRIES; }

    public final int getTitleRes() { return titleRes; }
    public final int getBodyRes() { return bodyRes; }

    /**
     * Each constant has its own case; for example, Dns returns NET-002. A constant added without a
     * case reaches the default branch, so this method throws NoWhenBranchMatchedException instead
     * of returning a code.
     */
    public final String getCode() {
        switch (this) {
            case Offline: return "NET-001";
            case Dns: return "NET-002";
            case Timeout: return "NET-003";
            case ServerUnreachable: return "NET-004";
            case CellularNotReady: return "NET-005";
            case NoConfig: return "SRV-001";
            case Busy: return "SRV-002";
            case Handshake: return "TUN-001";
            case Wss: return "TUN-002";
            case Migrate: return "TUN-003";
            case Dropped: return "TUN-004";
            case Tls: return "TLS-001";
            case VpnPermission: return "APP-001";
            case OtherVpn: return "APP-002";
            case Authorization: return "AUTH-001";
            case AccessDenied: return "AUTH-002";
            case RequestRejected: return "API-001";
            case Unknown:
            case None: return "VPN-999";
            default: throw new NoWhenBranchMatchedException();
        }
    }
}
