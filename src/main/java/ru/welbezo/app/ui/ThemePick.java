/*
 * Click handler for one theme option. It stores the mode through ThemeStore.set, which may
 * recreate the activity, and writes the mode into the selected state at once.
 */
package ru.welbezo.app.ui;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class ThemePick implements Function0<Unit> {
    private final int mode;
    private final MutableState selected;

    public ThemePick(int mode, MutableState selected) {
        this.mode = mode;
        this.selected = selected;
    }

    @Override
    public Unit invoke() {
        ThemeStore.set(mode);
        // Выбранная отметка обновляется сразу, не дожидаясь пересборки.
        selected.setValue(mode);
        return Unit.INSTANCE;
    }
}
