/*
 * Re-invokes one of two title-and-subtitle composables for a restart scope: kind 0 a titled row,
 * and any other value a labeled value. Both receive the same five captured values plus the unboxed
 * flags. invoke returns whatever the restart helper returns, not Unit.
 */
package ru.welbezo.app.ui;

import androidx.compose.runtime.Composer;

import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function2;

// Перезапуск компонуемых функций KitComponents с заголовком и подзаголовком.
public final class KitTextLambda implements Function2 {
    @Override
    public final Object invoke(Object composer, Object flags) {
        switch (this.kind) {
            case 0: {
                Composer c = (Composer) composer;
                // Unboxing requires flags to be a non-null Integer. The changed mask is passed
                // raw, and any adjustment to it is left to the helper.
                int intValue = (Integer) flags;
                return KitComponentsKt.titledRowRestart(this.title, this.sub, this.modifier, this.changed, this.defaults, c, intValue);
            }
            default: {
                Composer c = (Composer) composer;
                int intValue = (Integer) flags;
                return KitComponentsKt.labeledValueRestart(this.title, this.sub, this.modifier, this.changed, this.defaults, c, intValue);
            }
        }
    }

    public KitTextLambda(String title, String sub, Modifier modifier, int changed, int defaults, int kind) {
        this.kind = kind;
        this.title = title;
        this.sub = sub;
        this.modifier = modifier;
        this.changed = changed;
        this.defaults = defaults;
    }

    public final int kind;
    public final String title;
    public final String sub;
    public final Modifier modifier;
    public final int changed;
    public final int defaults;
}
