package ru.welbezo.app.ui;

import O1.n_2;

public final class ThemePick implements b2.a_2 {
    private final int mode;
    private final O.e0_2 selected;

    public ThemePick(int mode, O.e0_2 selected) {
        this.mode = mode;
        this.selected = selected;
    }

    @Override
    public Object invoke() {
        // When the mode is unchanged, set does nothing, but the mark is still updated.
        ThemeStore.set(mode);
        // Выбранная отметка обновляется сразу, не дожидаясь пересборки.
        selected.setValue(mode);
        return n_2.a;
    }
}
