package ru.welbezo.app.ui.theme;

import N0.B_2;
import N0.o_2;
import N0.q_2;
import N0.t_2;

import P1.k;

public final class AcornFonts {
    public static final int $stable = 0;
    public static final AcornFonts INSTANCE = new AcornFonts();
    private static final q_2 Clock;
    private static final q_2 Sans;

    static {
        B_2 fontWeight = B_2.e;
        // Clock is not a separate family: it holds the same instance as Sans, so any change to
        // Sans also applies to Clock.
        Sans = new t_2(k.e0(new o_2[]{ThemeKt.mulish(B_2.h, 400), ThemeKt.mulish(B_2.i, 500), ThemeKt.mulish(B_2.j, 600), ThemeKt.mulish(B_2.k, 700)}));
        Clock = Sans;
    }

    private AcornFonts() {
    }

    public final q_2 getClock() {
        return Clock;
    }

    public final q_2 getSans() {
        return Sans;
    }
}
