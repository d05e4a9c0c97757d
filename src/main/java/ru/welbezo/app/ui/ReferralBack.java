/*
 * Back action for the referral page: calls ReferralHost.close and returns Unit.
 */
package ru.welbezo.app.ui;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class ReferralBack implements Function0 {
    @Override
    public Object invoke() {
        ReferralHost.close();
        return Unit.INSTANCE;
    }
}
