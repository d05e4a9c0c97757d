/*
 * Replays the switch indicator for a restart scope with the captured checked state. It passes the
 * stored changed mask, with its lowest bit set, through updateChangedFlags. The flags argument is
 * ignored, and no defaults mask is kept because the target takes none.
 */
package ru.welbezo.app.ui;

import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

// Перезапуск переключателя из AcornComponents.
public final class AcornToggleLambda implements Function2 {
    @Override
    public final Object invoke(Object composer, Object flags) {
        Composer c = (Composer) composer;
        AcornComponentsKt.AcornSwitchIndicator(this.checked, c, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
        return Unit.INSTANCE;
    }

    public AcornToggleLambda(int changed, boolean checked) {
        this.checked = checked;
        this.changed = changed;
    }

    public final boolean checked;
    public final int changed;
}
