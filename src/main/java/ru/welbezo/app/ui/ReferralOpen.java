package ru.welbezo.app.ui;

import O1.Unit;
import b2.Function0;

/**
 * Sets the ReferralHost gate to true. It has no effect until a gate is bound.
 */
public final class ReferralOpen implements Function0 {

    @Override
    public Object invoke() {
        ReferralHost.open();
        return Unit.INSTANCE;
    }
}
