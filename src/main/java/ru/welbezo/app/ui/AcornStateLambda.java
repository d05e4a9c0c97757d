/*
 * Re-invokes one of four composables that take a modifier, picked by kind: the connection aura, a
 * card, an action button or a caption. The content field holds the payload for that kind (a
 * VpnUiState, the card's content lambda, a click handler or a string) and is cast on each call, so
 * the stored object must match the kind. Kinds 0 and 1 rebuild the changed mask themselves and
 * return Unit. Kinds 2 and 3 pass the raw changed and defaults masks plus the unboxed flags to
 * restart helpers and return whatever those give.
 */
package ru.welbezo.app.ui;

import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import androidx.compose.runtime.Composer;

import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function2;

// Перезапуск компонуемых функций с модификатором: индикатор состояния, контейнер, кнопка, подпись.
public final class AcornStateLambda implements Function2 {
    @Override
    public final Object invoke(Object composer, Object flags) {
        // Any kind above 2, or a negative one, takes the caption branch and casts content to
        // String.
        switch (this.kind) {
            case 0: {
                Composer c = (Composer) composer;
                AcornComponentsKt.AcornConnectAura((VpnUiState) this.content, this.modifier, c, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), this.defaults);
                return Unit.INSTANCE;
            }
            case 1: {
                Composer c = (Composer) composer;
                AcornComponentsKt.AcornCard(this.modifier, (Function2) this.content, c, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), this.defaults);
                return Unit.INSTANCE;
            }
            case 2: {
                Composer c = (Composer) composer;
                // flags must be a boxed Integer here, because a null would throw when it is
                // unboxed.
                int intValue = (Integer) flags;
                return KitComponentsKt.actionButtonRestart((Function0) this.content, this.modifier, this.changed, this.defaults, c, intValue);
            }
            default: {
                Composer c = (Composer) composer;
                int intValue = (Integer) flags;
                return KitComponentsKt.captionRestart((String) this.content, this.modifier, this.changed, this.defaults, c, intValue);
            }
        }
    }

    /**
     * Card-only constructor that fixes kind to 1, so content must be the card's content lambda.
     */
    public AcornStateLambda(Modifier modifier, Function2 content, int changed, int defaults) {
        this.kind = 1;
        this.modifier = modifier;
        this.content = content;
        this.changed = changed;
        this.defaults = defaults;
    }

    /**
     * The caller supplies kind, and it must agree with the runtime type of content, or invoke
     * throws ClassCastException.
     */
    public AcornStateLambda(Object content, Modifier modifier, int changed, int defaults, int kind) {
        this.kind = kind;
        this.content = content;
        this.modifier = modifier;
        this.changed = changed;
        this.defaults = defaults;
    }

    public final int kind;
    public final Modifier modifier;
    public final Object content;
    public final int changed;
    public final int defaults;
}
