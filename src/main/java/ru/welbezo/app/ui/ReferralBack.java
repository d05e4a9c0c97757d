package ru.welbezo.app.ui;

import O1.n_2;

import b2.a_2;

/**
 * Back action for the referral view. It closes whatever ReferralHost is currently showing.
 */
public final class ReferralBack implements a_2 {
    @Override
    public Object invoke() {
        ReferralHost.close();
        return n_2.a;
    }
}
