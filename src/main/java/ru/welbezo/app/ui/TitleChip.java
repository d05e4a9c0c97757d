/*
 * Draws a title chip inside its own restart group: a TOP_GAP spacer, then a full-width centred row
 * holding a rounded, filled, padded bold label. The label is clickable only when a handler is
 * given. show must run during composition with the current Composer. It opens the group, emits the
 * spacer and the text, then closes the group and registers Restart so Compose can redraw the chip
 * later with the same arguments.
 */
package ru.welbezo.app.ui;

import androidx.compose.ui.text.font.FontWeight;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.layout.SpacerKt;
import androidx.compose.foundation.shape.RoundedCornerShape;


import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ScopeUpdateScope;

import kotlin.Unit;

import androidx.compose.ui.Alignment;
import androidx.compose.ui.draw.ClipKt;
import androidx.compose.ui.Modifier;

/**
 * Плашка-заголовок: скруглённая цветная плитка во всю ширину с жирным текстом.
 * Если передан обработчик нажатия, плашка кликабельна.
 */
public final class TitleChip {

    /**
     * Key for startRestartGroup. It has to stay the same across calls so Compose matches this
     * chip's group from one recomposition to the next.
     */
    private static final int GROUP = 1511918881;

    /** Цвет текста плашки. */
    private static final long INK = 4280492837L;

    /** Зазор над плашкой. */
    private static final float TOP_GAP = 8f;

    private static final int TEXT_DEFAULTS = 116624;

    private TitleChip() {}

    public static void show(Composer composer, String label, long color, Function0 onClick) {
        Composer group = composer.startRestartGroup(GROUP);
        SpacerKt.Spacer(Bridge.height(Modifier.Companion, TOP_GAP), group, 0);
        // fillMaxWidth(1f) stretches the row across the width. wrapContentSize with unbounded
        // false then centres the content inside that row without letting it grow past it.
        Modifier row = SizeKt.wrapContentSize(SizeKt.fillMaxWidth(Modifier.Companion, 1f), Alignment.Companion.getCenter(), false);
        RoundedCornerShape shape = Bridge.rounded(8f);
        // Clipping with the same shape before the background and the click modifier keeps the fill
        // and the press feedback inside the rounded corners.
        Modifier clipped = ClipKt.clip(row, shape);
        Modifier filled = Bridge.background(clipped, BrandBadges.color(color), shape);
        // Padding comes after the background in the chain, so the 14 by 4 inset lies inside the
        // coloured area.
        Modifier padded = Bridge.padding(filled, 14f, 4f);
        // A null handler adds no click modifier, so the chip then only displays text.
        if (onClick != null) padded = Bridge.clickable(padded, true, onClick);
        // The text colour is always INK, whatever chip colour is passed, and is drawn at size 12
        // with weight 700.
        Bridge.text(label, padded, BrandBadges.color(INK), 12f, new FontWeight(700), null, 0f, 2, false, 1, 0, group, 0, 0);
        // When group.endRestartGroup() yields a scope, it stores a Restart holding this label, colour
        // and handler. When it yields null, nothing is stored.
        ScopeUpdateScope scope = group.endRestartGroup();
        if (scope != null) {
            scope.updateScope(new Restart(label, color, onClick));
        }
    }

    static final class Restart implements Function2 {
        Restart(String label, long color, Function0 onClick) {
            this.label = label;
            this.color = color;
            this.onClick = onClick;
        }

        @Override
        public Object invoke(Object composer, Object changed) {
            TitleChip.show((Composer) composer, this.label, this.color, this.onClick);
            return Unit.INSTANCE;
        }

        private final String label;
        private final long color;
        private final Function0 onClick;
    }
}
