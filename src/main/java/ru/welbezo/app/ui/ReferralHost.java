/*
 * Uses a Compose boolean state, handed in through bind, as the show/hide gate of the referral
 * screen. open and close set it and showing reads it. Before bind, open and close do nothing and
 * showing returns false.
 */
package ru.welbezo.app.ui;

import androidx.compose.runtime.MutableState;

public final class ReferralHost {

    private static MutableState gate;

    private ReferralHost() {
    }

    public static void bind(MutableState state) {
        gate = state;
    }

    public static void open() {
        if (gate != null) {
            gate.setValue(Boolean.TRUE);
        }
    }

    public static void close() {
        SectionMotion.seen("Settings");

        if (gate != null) {
            gate.setValue(Boolean.FALSE);
        }
    }

    public static boolean showing() {
        if (gate == null) {
            return false;
        }

        return Boolean.TRUE.equals(gate.getValue());
    }
}
