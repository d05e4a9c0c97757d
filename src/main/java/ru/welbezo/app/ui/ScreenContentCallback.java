package ru.welbezo.app.ui;

import O.W0;

import h0.A_2;

import j0.d_2;

import b2.c_2;

/** Обратный вызов отрисовки: kind выбирает спидометр, заставку или кнопку подключения. */
public final class ScreenContentCallback implements c_2 {
    public final int kind;
    public final W0 owner;

    /**
     * The arguments come in the order value, then kind.
     */
    public ScreenContentCallback(W0 scaleValue, int i) {
        this.kind = i;
        this.owner = scaleValue;
    }

    @Override
    public final Object invoke(Object obj) {
        // Kinds 0 and 1 expect a j0.d_2 argument and any other kind expects h0.A_2. A different
        // type throws ClassCastException.
        switch (this.kind) {
            case 0:
                return SpeedometerKt$HomeSpeedometer$2.drawRing(this.owner, (d_2) obj);
            case 1:
                return SplashScreenKt$SplashScreen$1.drawSpinner(this.owner, (d_2) obj);
            default:
                return AcornConnectionControlKt.applyScale(this.owner, (A_2) obj);
        }
    }
}
