/*
 * Draw callback whose type picks the painter: 0 calls drawBlobs, 1 drawGlow, and any other value
 * drawShade, each with the stored color; the argument must be a DrawScope or the cast throws.
 */
package ru.welbezo.app.ui;

import kotlin.jvm.functions.Function1;

import androidx.compose.ui.graphics.drawscope.DrawScope;

public final class DensityLambda implements Function1 {
    public final int type;
    public final long color;

    public DensityLambda(long color, int type) {
        this.type = type;
        this.color = color;
    }

    @Override
    public final Object invoke(Object scope) {
        switch (this.type) {
            case 0:
                return KitComponentsKt.drawBlobs(this.color, (DrawScope) scope);
            case 1:
                return KitComponentsKt.drawGlow(this.color, (DrawScope) scope);
            default:
                return KitComponentsKt.drawShade(this.color, (DrawScope) scope);
        }
    }
}
