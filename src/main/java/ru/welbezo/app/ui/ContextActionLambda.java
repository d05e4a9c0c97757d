/*
 * Runs one of three no-argument actions chosen by kind. Kind 0 opens the VPN protection settings
 * and kind 1 the privacy policy, both with the stored Context; any other kind forwards to the
 * stored Function0 and returns its result.
 */
package ru.welbezo.app.ui;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import android.content.Context;

import ru.welbezo.app.vpn.SystemVpnProtection;

/**
 * value is a Context for kinds 0 and 1 and a Function0 for any other kind.
 */
public final class ContextActionLambda implements Function0 {
    public final int kind;
    public final Object value;

    public ContextActionLambda(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public Object invoke() {
        switch (this.kind) {
            case 0:
                // Kinds 0 and 1 always return Unit; only the default branch passes a result back.
                SystemVpnProtection.INSTANCE.openSettings((Context) this.value); return Unit.INSTANCE;
            case 1:
                VpnConsentScreenKt.openPrivacyPolicy((Context) this.value); return Unit.INSTANCE;
            default:
                return ((Function0) this.value).invoke();
        }
    }
}
