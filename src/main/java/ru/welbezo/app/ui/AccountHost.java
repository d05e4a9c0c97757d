package ru.welbezo.app.ui;

import androidx.compose.runtime.MutableState;

/**
 * Bridge to the account overlay's showing state: the host binds its state holder here, and callers
 * open or close the overlay through it.
 */
public final class AccountHost {
    private AccountHost() {
    }

    /**
     * Null until bind runs. Until then, open and close change nothing and showing reports false. A
     * later bind replaces the earlier holder.
     */
    private static MutableState gate;

    public static void bind(MutableState g) {
        gate = g;
    }

    public static void open() {
        if (gate != null) {
            gate.setValue(Boolean.TRUE);
        }
    }

    public static void close() {
        // Mark the Settings section as already seen before the overlay closes.
        SectionMotion.seen("Settings");
        if (gate != null) {
            gate.setValue(Boolean.FALSE);
        }
    }

    /** Whether the account overlay is currently open. */
    public static boolean showing() {
        if (gate == null) {
            return false;
        }
        return Boolean.TRUE.equals(gate.getValue());
    }
}
