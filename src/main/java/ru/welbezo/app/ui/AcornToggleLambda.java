package ru.welbezo.app.ui;

import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

// Перезапуск переключателя из AcornComponents.
public final class AcornToggleLambda implements Function2 {
    @Override
    public final Object invoke(Object o, Object o1) {
        Composer composer = (Composer) o;
        int intValue = (Integer) o1;
        AcornComponentsKt.AcornSwitchIndicator(this.checked, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
        return Unit.INSTANCE;
    }

    /**
     * Note the order: changed comes first here, while invoke passes checked first.
     */
    public AcornToggleLambda(int changed, boolean checked) {
        this.checked = checked;
        this.changed = changed;
    }

    public final boolean checked;
    public final int changed;
}
