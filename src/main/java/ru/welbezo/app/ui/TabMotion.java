/*
 * Fades, scales and lifts content in each time the destination passed to enter() changes. A
 * remembered Holder keeps the last destination and a target that grows by 1 on every change.
 * animateFloatAsState animates toward that target, and Layer turns the gap between target and
 * animated value into a 0–1 progress. That progress drives alpha, scale and vertical offset when
 * the layer is drawn.
 */
package ru.welbezo.app.ui;

import kotlin.jvm.functions.Function1;
import androidx.compose.runtime.State;
import androidx.compose.runtime.Composer;

import kotlin.Unit;

import androidx.compose.ui.Modifier;

import androidx.compose.ui.graphics.GraphicsLayerModifierKt;
import androidx.compose.ui.graphics.GraphicsLayerScope;

import androidx.compose.animation.core.AnimateAsStateKt;

/**
 * Появление вкладки: прозрачность, лёгкий масштаб и короткий подъём.
 */
public final class TabMotion {
    private static final int GROUP = 2058473697;
    private static final float RISE_DP = 14f;
    private static final float START_SCALE = 0.985f;

    private TabMotion() { }

    /** 0 = анимация только началась, 1 = состояние завершено. */
    public static float progress(float target, float value) {
        // Example: target 3 and value 2.4 give 0.4. A value already at the target gives 1, and a
        // gap above 1 clamps to 0.
        float p = 1f - (target - value);
        if (p < 0f) return 0f;
        if (p > 1f) return 1f;
        return p;
    }

    public static Modifier enter(Modifier m, Object dest, Composer c) {
        c.startReplaceGroup(GROUP);
        Object slot = c.rememberedValue();
        if (slot == Composer.Companion.getEmpty()) {
            slot = new Holder();
            c.updateRememberedValue(slot);
        }
        c.endReplaceGroup();
        Holder holder = (Holder) slot;
        // The first destination is only stored, so the first composition starts at target 0 with
        // the value already there and shows no animation.
        if (holder.dest == null) {
            holder.dest = dest;
        } else if (!holder.dest.equals(dest)) {
            holder.dest = dest;
            // Каждая смена цели сдвигает отсчёт на 1; прогресс считается по разнице.
            holder.target += 1f;
        }
        State state = AnimateAsStateKt.animateFloatAsState(
                holder.target,
                Motion.tab(),
                0f,
                "tab_motion",
                null,
                c,
                0,
                20
        );
        return GraphicsLayerModifierKt.graphicsLayer(
                m,
                new Layer(state, holder.target)
        );
    }

    static final class Holder {
        Object dest;
        float target;
    }

    static final class Layer implements Function1 {
        private final State state;
        private final float target;

        Layer(State state, float target) {
            this.state = state;
            this.target = target;
        }

        @Override
        public Object invoke(Object receiver) {
            GraphicsLayerScope scope = (GraphicsLayerScope) receiver;
            float value = (Float) state.getValue();
            float p = progress(target, value);
            scope.setAlpha(p);
            // Scale runs from 0.985 at p = 0 to 1 at p = 1, so it is 0.9925 halfway. The rise goes
            // from 14 dp, in pixels, down to 0.
            float scale = START_SCALE + (1f - START_SCALE) * p;
            scope.setScaleX(scale);
            scope.setScaleY(scale);
            float rise = (1f - p) * RISE_DP * scope.getDensity();
            // Подъём пишется только при новом значении, с отметкой в флагах слоя.
            if (scope.getTranslationY() != rise) {
                scope.setTranslationY(rise);
            }
            return Unit.INSTANCE;
        }
    }
}
