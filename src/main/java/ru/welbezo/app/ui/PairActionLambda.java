/*
 * Packs four no-argument actions over two captured objects. They store a plan id in a state,
 * forward a tab to a Function1, play a long-press haptic before running a Function0, or step a
 * page counter. invoke casts first and second according to kind.
 */
package ru.welbezo.app.ui;

import kotlin.Unit;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.hapticfeedback.HapticFeedback;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * first and second change type with kind: PlanCard and MutableState, Function1 and AcornTab, HapticFeedback and
 * Function0, or Function0 and MutableIntState.
 */
public final class PairActionLambda implements Function0 {
    public final int kind;
    public final Object first;
    public final Object second;

    public PairActionLambda(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public Object invoke() {
        switch (this.kind) {
            case 0:
                ((MutableState) this.second).setValue(((PlanCard) this.first).getId()); return Unit.INSTANCE;
            case 1:
                return ((Function1) this.first).invoke((AcornTab) this.second);
            case 2:
                LambdaBridge.longPress((HapticFeedback) this.first); return ((Function0) this.second).invoke();
            default:
                MutableIntState page = (MutableIntState) this.second;
                // A page below 2 advances by one. From 2 upward the callback runs and the page is
                // left as it is, so starting at 0, the first two calls reach 2 and the third runs
                // first.
                if (page.getIntValue() < 2) page.setIntValue(page.getIntValue() + 1); else ((Function0) this.first).invoke();
                return Unit.INSTANCE;
        }
    }
}
