/*
 * Holds the named colors of one palette as private Color values, built once at class load and read
 * through one getter each. Unlike Kit, every getter passes its value through ThemePalette.packed
 * instead of returning the field, so callers get whatever that method returns. The single INSTANCE
 * and the private constructor give one shared set of static final values.
 */
package ru.welbezo.app.ui.theme;

import androidx.compose.ui.graphics.ColorKt;

import ru.welbezo.app.ui.ThemePalette;

public final class Acorn {
    public static final int $stable = 0;
    public static final Acorn INSTANCE = new Acorn();
    /**
     * ColorKt.Color reads each long argument as packed color bits. The arguments are kept exactly
     * as given.
     */
    private static final long Accent1 = ColorKt.Color(4284988758L);
    private static final long Background = ColorKt.Color(4281085232L);
    private static final long Error = ColorKt.Color(4292232035L);
    /**
     * Grey200 and GlassFillStrong are built from the same argument, so they hold equal values, yet
     * editing one leaves the other as it was.
     */
    private static final long Grey200 = ColorKt.Color(4282072127L);
    private static final long Grey25 = ColorKt.Color(4280821802L);
    private static final long Grey50 = ColorKt.Color(4280953645L);
    /**
     * GlassFill and Paper share an argument in the same way.
     */
    private static final long GlassFill = ColorKt.Color(4280492837L);
    private static final long GlassFillStrong = ColorKt.Color(4282072127L);
    private static final long GlassStroke = ColorKt.Color(4281743162L);
    private static final long GlassStrokeSoft = ColorKt.Color(4281348404L);
    /**
     * This is the only entry built from an int argument; every other entry uses ColorKt.Color
     * with a long.
     */
    private static final long Line = ColorKt.Color(184549375);
    private static final long Paper = ColorKt.Color(4280492837L);
    private static final long Pencil = ColorKt.Color(4292135352L);
    private static final long Primary = ColorKt.Color(4294217800L);
    private static final long PrimaryLight = ColorKt.Color(4294421880L);
    private static final long Secondary = ColorKt.Color(4294423846L);
    private static final long Success = ColorKt.Color(4286039140L);
    private static final long Text = ColorKt.Color(4293322470L);
    private static final long TextSecondary = ColorKt.Color(4288256409L);
    private static final long TextMuted = ColorKt.Color(4284900966L);

    /**
     * Private, so INSTANCE stays the only object.
     */
    private Acorn() {
    }

    /**
     * Each getter reads its field and returns ThemePalette.packed of it. Nothing is cached here,
     * so the conversion runs on every call.
     */
    public final long getAccent1() {
        return ThemePalette.packed(Accent1);
    }

    public final long getBackground() {
        return ThemePalette.packed(Background);
    }

    public final long getError() {
        return ThemePalette.packed(Error);
    }

    public final long getGlassFill() {
        return ThemePalette.packed(GlassFill);
    }

    public final long getGlassFillStrong() {
        return ThemePalette.packed(GlassFillStrong);
    }

    public final long getGlassStroke() {
        return ThemePalette.packed(GlassStroke);
    }

    public final long getGlassStrokeSoft() {
        return ThemePalette.packed(GlassStrokeSoft);
    }

    public final long getGrey200() {
        return ThemePalette.packed(Grey200);
    }

    public final long getGrey25() {
        return ThemePalette.packed(Grey25);
    }

    public final long getGrey50() {
        return ThemePalette.packed(Grey50);
    }

    /**
     * Line takes the same getter path as the colors built from long arguments.
     */
    public final long getLine() {
        return ThemePalette.packed(Line);
    }

    public final long getPaper() {
        return ThemePalette.packed(Paper);
    }

    public final long getPencil() {
        return ThemePalette.packed(Pencil);
    }

    public final long getPrimary() {
        return ThemePalette.packed(Primary);
    }

    public final long getPrimaryLight() {
        return ThemePalette.packed(PrimaryLight);
    }

    public final long getSecondary() {
        return ThemePalette.packed(Secondary);
    }

    public final long getSuccess() {
        return ThemePalette.packed(Success);
    }

    public final long getText() {
        return ThemePalette.packed(Text);
    }

    public final long getTextMuted() {
        return ThemePalette.packed(TextMuted);
    }

    public final long getTextSecondary() {
        return ThemePalette.packed(TextSecondary);
    }
}
