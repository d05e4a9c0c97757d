/*
 * Replays one of two composables when Compose asks a restart scope to recompose: kind 0 redraws
 * the seven-segment clock and kind 1 the home fit status text. Each constructor fixes kind through
 * its parameter order and stores the same six captured values. invoke passes them back with the
 * stored changed mask, its lowest bit set, run through updateChangedFlags. The flags argument is
 * never read.
 */
package ru.welbezo.app.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

// Перезапуск компонуемой подписи: из AcornComponents (вид 0) или с главного экрана.
public final class AcornHomeLambda implements Function2 {
    @Override
    public final Object invoke(Object composer, Object flags) {
        // Only kind 0 reaches the clock, and every other value falls to the status text branch.
        switch (this.kind) {
            case 0: {
                Composer c = (Composer) composer;
                // The clock takes modifier before size, while the status text takes size before
                // modifier, so the two calls are not interchangeable.
                LambdaBridge.acornSevenSegmentClock(this.label, this.color, this.modifier, this.size, c, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), this.defaults);
                return Unit.INSTANCE;
            }
            default: {
                Composer c = (Composer) composer;
                LambdaBridge.homeFitStatusText(this.label, this.color, this.size, this.modifier, c, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), this.defaults);
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * Chooses kind 1, the status text. It differs from the other constructor only in taking size
     * before modifier, so the argument order alone decides which composable is replayed.
     */
    public AcornHomeLambda(String label, long color, float size, Modifier modifier, int changed, int defaults) {
        this.kind = 1;
        this.label = label;
        this.color = color;
        this.size = size;
        this.modifier = modifier;
        this.changed = changed;
        this.defaults = defaults;
    }

    public AcornHomeLambda(String label, long color, Modifier modifier, float size, int changed, int defaults) {
        this.kind = 0;
        this.label = label;
        this.color = color;
        this.modifier = modifier;
        this.size = size;
        this.changed = changed;
        this.defaults = defaults;
    }

    public final int kind;
    public final String label;
    public final long color;
    public final float size;
    public final Modifier modifier;
    public final int changed;
    public final int defaults;
}
