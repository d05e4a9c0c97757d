// Stand-in for strongSwan's CharonVpnService (the library and its native charon daemon are not
// available here): a plain VpnService so the app's IKEv2 service builds and starts; it runs nothing.
package org.strongswan.android.logic;

public class CharonVpnService extends android.net.VpnService {
    public CharonVpnService() {
    }

    /** No native library is loaded here. */
    public static boolean isNativeLoaded() {
        return false;
    }
}
