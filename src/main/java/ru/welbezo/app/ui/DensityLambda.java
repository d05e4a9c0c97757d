package ru.welbezo.app.ui;

import b2.c_2;

import j0.d_2;

/**
 * One draw callback for three effects, all tinted with the same colour.
 */
public final class DensityLambda implements c_2 {
    public final int type;
    public final long color;

    public DensityLambda(long color, int type) {
        this.type = type;
        this.color = color;
    }

    @Override
    public final Object invoke(Object obj) {
        // 0 draws blobs and 1 draws glow. Any other value draws shade.
        switch (this.type) {
            case 0:
                return KitComponentsKt.drawBlobs(this.color, (d_2) obj);
            case 1:
                return KitComponentsKt.drawGlow(this.color, (d_2) obj);
            default:
                return KitComponentsKt.drawShade(this.color, (d_2) obj);
        }
    }
}
