/*
 * Supplies theme colours as ARGB ints and in the packed long form Compose takes, switching on the
 * light flag that ThemeStore keeps up to date. argb() and island() map fixed dark-palette values
 * to light replacements and keep the alpha byte. Values that are not listed pass through
 * unchanged, and the role getters return one constant per theme. compose() and fromArgb() place
 * the 32-bit colour in the upper half of a long, with the lower half zero.
 */
package ru.welbezo.app.ui;

public final class ThemePalette {
    /** Последнее решённое значение; обновляется в {@link ThemeStore}. */
    public static volatile boolean light = false;

    private ThemePalette() { }

    /**
     * LIGHT is always light and DARK never. SYSTEM follows the device, so mode 0 with systemNight
     * false gives true.
     */
    public static boolean resolve(int mode, boolean systemNight) {
        return mode == ThemeStore.LIGHT
                || (mode != ThemeStore.DARK && !systemNight);
    }

    public static int argb(int c) {
        // Only the lower 24 bits pick the case. For example, 0x80FFFFFF becomes 0x80242321 in
        // light mode.
        if (!light) return c;
        int rgb = c & 0xFFFFFF;
        int alpha = c & 0xFF000000;
        switch (rgb) {
            case 0x111014:
            case 0x202020:
                return alpha | 0xFFFEFD;
            case 0x232325:
                return alpha | 0xFFFEFD;
            case 0x28282A:
                return alpha | 0xF0EDE8;
            case 0x2A2B2D:
                return alpha | 0xEAE5DD;
            case 0x2C2D30:
                return alpha | 0xF5F3EF;
            case 0x2E2E38:
            case 0x333240:
                return alpha | 0xEAE5DD;
            case 0x303134:
                return alpha | 0xDED7CC;
            case 0x36373A:
                return alpha | 0xC5BCAF;
            case 0x3B3A48:
                return alpha | 0xE9E4EF;
            case 0x3B3C3F:
                return alpha | 0xD8D1C6;
            case 0x3F675B:
            case 0x4A685F:
            case 0x4B7367:
                return alpha | 0xDCECE2;
            case 0x666666:
            case 0x8A8A8A:
                return alpha | 0x665E54;
            case 0x67BD56:
            case 0x77C464:
                return alpha | 0x28743C;
            case 0x8E8E93:
            case 0x8F8996:
            case 0x999999:
                return alpha | 0x605C56;
            case 0xD4C9B8:
                return alpha | 0x675642;
            case 0xD64363:
            case 0xFF3B30:
                return alpha | 0xB32743;
            case 0xDCDCDC:
            case 0xE6E6E6:
            case 0xFFFFFF:
                return alpha | 0x242321;
            case 0xECB534:
            case 0xF7B526:
                return alpha | 0x825800;
            case 0xF49048:
                return alpha | 0xA8490B;
            case 0xF7AD78:
            case 0xFFD2A8:
                return alpha | 0x914108;
            default:
                return c;
        }
    }

    public static long fromArgb(long packed) {
        // Masking with 0xFFFFFFFFL stops a negative int from sign-extending, so 0xFF242321 becomes
        // 0xFF24232100000000.
        return ((long) argb((int) packed) & 0xFFFFFFFFL) << 32;
    }

    public static long packed(long raw) {
        // A non-zero lower half is returned as is. Otherwise the upper 32 bits are remapped
        // through argb.
        return ((raw & 0xFFFFFFFFL) != 0) ? raw : fromArgb(raw >>> 32);
    }

    public static int island(int c) {
        if (!light) return c;
        int rgb = c & 0xFFFFFF;
        int alpha = c & 0xFF000000;
        switch (rgb) {
            case 0x000000:
                return alpha | 0xFFFEFD;
            case 0xF3F3F3:
            case 0xFFFFFF:
                return alpha | 0x242321;
            case 0x2C2C2E:
                return alpha | 0xEAE5DD;
            case 0x34C759:
                return alpha | 0x28743C;
            default:
                // Colours outside this smaller table fall through to argb.
                return argb(c);
        }
    }

    /** Цвет ползунка в упакованной форме. */
    public static long thumb() {
        // The cast sign-extends the int, but the 32-bit shift pushes those bits out, giving the
        // same packing as compose().
        return ((long) (light ? 0xFFFFFEFD : 0xFFE6E6E6)) << 32;
    }

    public static int background() {
        return light ? 0xFFF5F3EF : 0xFF2C2D30;
    }

    public static int surface() {
        return light ? 0xFFFFFEFD : 0xFF232325;
    }

    public static int text() {
        return light ? 0xFF242321 : 0xFFE6E6E6;
    }

    public static int secondaryText() {
        return light ? 0xFF605C56 : 0xFF999999;
    }

    public static int mutedText() {
        return light ? 0xFF665E54 : 0xFF666666;
    }

    public static int accent() {
        return light ? 0xFFA8490B : 0xFFF49048;
    }

    public static int onAccent() {
        return light ? 0xFFFFFEFD : 0xFF232325;
    }

    public static int success() {
        return light ? 0xFF28743C : 0xFF77C464;
    }

    public static int error() {
        return light ? 0xFFB32743 : 0xFFD64363;
    }

    /** Упакованная форма цвета для Compose. */
    public static long compose(int argb) {
        return ((long) argb & 0xFFFFFFFFL) << 32;
    }
}
