/*
 * Re-invokes a composable whose first argument is a boolean, for a restart scope: kind 0 a
 * selection mark, kind 1 a status dot, and any other value the app theme. The target field is cast
 * for each kind, to a Modifier for the two marks and to the theme's content lambda otherwise. A
 * mismatched kind and target therefore fail with ClassCastException.
 */
package ru.welbezo.app.ui;

import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;

import androidx.compose.runtime.Composer;

import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function2;

import ru.welbezo.app.ui.theme.ThemeKt;

// Перезапуск компонуемой функции с флагом: две отметки из KitComponents или тема приложения.
public final class KitThemeLambda implements Function2 {
    @Override
    public final Object invoke(Object composer, Object flags) {
        switch (this.kind) {
            case 0: {
                Composer c = (Composer) composer;
                // flags must be a non-null Integer for both mark branches, or unboxing throws.
                int intValue = (Integer) flags;
                return KitComponentsKt.selectionMarkRestart(this.flag, (Modifier) this.target, this.changed, this.defaults, c, intValue);
            }
            case 1: {
                Composer c = (Composer) composer;
                int intValue = (Integer) flags;
                return KitComponentsKt.statusDotRestart(this.flag, (Modifier) this.target, this.changed, this.defaults, c, intValue);
            }
            default: {
                Composer c = (Composer) composer;
                // Only the theme branch rebuilds the changed mask itself and ignores flags, and it
                // returns Unit rather than a helper's result.
                ThemeKt.DubnaTheme(this.flag, (Function2) this.target, c, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), this.defaults);
                return Unit.INSTANCE;
            }
        }
    }

    public KitThemeLambda(boolean flag, Object target, int changed, int defaults, int kind) {
        this.kind = kind;
        this.flag = flag;
        this.target = target;
        this.changed = changed;
        this.defaults = defaults;
    }

    public final int kind;
    public final boolean flag;
    public final Object target;
    public final int changed;
    public final int defaults;
}
