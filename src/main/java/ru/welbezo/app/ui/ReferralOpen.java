/*
 * Opens the referral screen through ReferralHost and returns Unit, so it can serve as a Kotlin
 * click callback.
 */
package ru.welbezo.app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ReferralOpen implements Function0<Unit> {

    @Override
    public Unit invoke() {
        ReferralHost.open();
        return Unit.INSTANCE;
    }
}
