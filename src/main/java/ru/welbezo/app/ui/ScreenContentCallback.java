package ru.welbezo.app.ui;

import kotlin.Unit;

import androidx.compose.runtime.State;

import androidx.compose.ui.graphics.GraphicsLayerScope;

import androidx.compose.ui.graphics.drawscope.DrawScope;

import kotlin.jvm.functions.Function1;

/** Обратный вызов отрисовки: kind выбирает спидометр, заставку или кнопку подключения. */
public final class ScreenContentCallback implements Function1 {
    public final int kind;
    public final State owner;

    /**
     * The arguments come in the order value, then kind.
     */
    public ScreenContentCallback(State scaleValue, int i) {
        this.kind = i;
        this.owner = scaleValue;
    }

    @Override
    public final Object invoke(Object obj) {
        // Kinds 0 and 1 expect a DrawScope argument and any other kind expects GraphicsLayerScope. A different
        // type throws ClassCastException.
        switch (this.kind) {
            case 0:
                SpeedometerKt.drawSpeedBar((Float) this.owner.getValue(), (DrawScope) obj); return Unit.INSTANCE;
            case 1:
                SplashScreenKt.drawSpinner(this.owner, (DrawScope) obj); return Unit.INSTANCE;
            default:
                ((GraphicsLayerScope) obj).setScaleX((Float) this.owner.getValue());
                ((GraphicsLayerScope) obj).setScaleY((Float) this.owner.getValue());
                return Unit.INSTANCE;
        }
    }
}
