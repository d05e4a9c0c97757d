/*
 * Opens and closes the theme screen by writing a Boolean into the MutableState handed over by
 * bind(). keepOpen() records whether the screen was showing, and the next bind() with a different
 * state reopens it once. open() and close() do nothing until a state is bound.
 */
package ru.welbezo.app.ui;

import androidx.compose.runtime.MutableState;

/**
 * Открытие и закрытие экрана выбора темы.
 */
public final class ThemeHost {
    private static MutableState gate;
    private static boolean restore;

    private ThemeHost() { }

    /** Запомнить, открыт ли экран темы, чтобы восстановить его при следующей привязке. */
    public static void keepOpen() {
        restore = showing();
    }

    public static void bind(MutableState state) {
        if (restore && gate != state) {
            state.setValue(Boolean.TRUE);
            restore = false;
        }
        gate = state;
    }

    public static void open() {
        if (gate != null) gate.setValue(Boolean.TRUE);
    }

    public static void close() {
        SectionMotion.seen("Settings");
        if (gate != null) gate.setValue(Boolean.FALSE);
    }

    public static boolean showing() {
        if (gate == null) return false;
        return Boolean.TRUE.equals(gate.getValue());
    }
}
