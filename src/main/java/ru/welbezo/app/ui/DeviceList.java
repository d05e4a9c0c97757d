/*
 * Hides a device whose trimmed name equals "Login verification" ignoring case, or whose trimmed,
 * lower-cased platform is "web"; null name or platform counts as empty and is shown.
 */
package ru.welbezo.app.ui;

public final class DeviceList {
    private DeviceList() {}

    public static boolean shown(String deviceName, String platform) {
        final String name = deviceName == null ? "" : deviceName.trim();
        final String kind = platform == null ? "" : platform.trim().toLowerCase();
        if (name.equalsIgnoreCase("Login verification")) return false;
        if (kind.equals("web")) return false;
        return true;
    }
}
