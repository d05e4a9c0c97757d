/*
 * Click action with no effect: every kind, listed or not, returns Unit and touches no state, so an
 * instance can be passed wherever a Function0 is required.
 */
package ru.welbezo.app.ui;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class ScreenDefaultAction implements Function0 {
    public final int kind;

    /**
     * Any int is accepted and no value changes what invoke does.
     */
    public ScreenDefaultAction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: return Unit.INSTANCE;
            case 1: return Unit.INSTANCE;
            case 2: return Unit.INSTANCE;
            case 3: return Unit.INSTANCE;
            case 4: return Unit.INSTANCE;
            case 5: return Unit.INSTANCE;
            case 6: return Unit.INSTANCE;
            case 7: return Unit.INSTANCE;
            case 8: return Unit.INSTANCE;
            default: return Unit.INSTANCE;
        }
    }
}
