package ru.welbezo.app.ui;

import kotlin.Unit;

import androidx.compose.runtime.State;

import androidx.compose.ui.graphics.GraphicsLayerScope;

import androidx.compose.ui.graphics.drawscope.DrawScope;

import kotlin.jvm.functions.Function1;

/** Обратный вызов отрисовки: kind выбирает спидометр, заставку или кнопку подключения. */
public final class ScreenContentCallback implements Function1 {
    public final int kind;
    public final State state;

    /**
     * The arguments come in the order value, then kind.
     */
    public ScreenContentCallback(State state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke(Object scope) {
        // Kinds 0 and 1 expect a DrawScope argument and any other kind expects GraphicsLayerScope. A different
        // type throws ClassCastException.
        switch (this.kind) {
            case 0:
                SpeedometerKt.drawSpeedBar((Float) this.state.getValue(), (DrawScope) scope); return Unit.INSTANCE;
            case 1:
                SplashScreenKt.drawSpinner(this.state, (DrawScope) scope); return Unit.INSTANCE;
            default:
                ((GraphicsLayerScope) scope).setScaleX((Float) this.state.getValue());
                ((GraphicsLayerScope) scope).setScaleY((Float) this.state.getValue());
                return Unit.INSTANCE;
        }
    }
}
