/*
 * Holds a second palette of named colors as private values, built once at class load and read
 * through plain getters on the single INSTANCE. Unlike Acorn, the getters return the fields
 * directly, without ThemePalette.packed.
 */
package ru.welbezo.app.ui.theme;

import androidx.compose.ui.graphics.ColorKt;

public final class Kit {
    public static final int $stable = 0;
    public static final Kit INSTANCE = new Kit();
    /**
     * Canvas and Ink are built from the same argument, as are Connected and Sage. Each pair holds
     * equal values, but the fields can be changed separately.
     */
    private static final long Canvas = ColorKt.Color(4279308308L);
    private static final long Connected = ColorKt.Color(4283134823L);
    private static final long Danger = ColorKt.Color(4294916912L);
    private static final long Disconnected = ColorKt.Color(4282071624L);
    private static final long Gold = ColorKt.Color(4293702964L);
    private static final long Ink = ColorKt.Color(4279308308L);
    private static final long LightBg = ColorKt.Color(4294178296L);
    /**
     * Kit's Line is built from a long argument and is a separate value from Acorn's Line.
     */
    private static final long Line = ColorKt.Color(4292664540L);
    private static final long Muted = ColorKt.Color(4287596950L);
    private static final long Sage = ColorKt.Color(4283134823L);
    private static final long SageDeep = ColorKt.Color(4283066463L);
    private static final long Surface = ColorKt.Color(4280295456L);
    private static final long SurfaceAlt = ColorKt.Color(4281545280L);

    private Kit() {
    }

    /**
     * Getters return the stored value as is, with no conversion.
     */
    public final long getCanvas() {
        return Canvas;
    }

    public final long getConnected() {
        return Connected;
    }

    public final long getDanger() {
        return Danger;
    }

    public final long getDisconnected() {
        return Disconnected;
    }

    public final long getGold() {
        return Gold;
    }

    public final long getInk() {
        return Ink;
    }

    public final long getLightBg() {
        return LightBg;
    }

    public final long getLine() {
        return Line;
    }

    public final long getMuted() {
        return Muted;
    }

    public final long getSage() {
        return Sage;
    }

    public final long getSageDeep() {
        return SageDeep;
    }

    public final long getSurface() {
        return Surface;
    }

    public final long getSurfaceAlt() {
        return SurfaceAlt;
    }
}
