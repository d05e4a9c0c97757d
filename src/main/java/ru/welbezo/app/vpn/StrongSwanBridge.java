package ru.welbezo.app.vpn;

import org.strongswan.android.logic.CharonVpnService;

/**
 * Exposes whether the strongSwan native library loaded in this build.
 */
public final class StrongSwanBridge {
    public static final StrongSwanBridge INSTANCE = new StrongSwanBridge();

    private StrongSwanBridge() {
    }

    /**
     * True only when CharonVpnService reports that its native library is loaded.
     */
    public final boolean getNativeAvailable() {
        return CharonVpnService.isNativeLoaded();
    }
}
