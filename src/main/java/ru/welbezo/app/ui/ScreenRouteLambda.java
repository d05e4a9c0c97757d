/*
 * Replays one of five screens that each take a single callback, for a restart scope. Kinds 0 to 3
 * pick language, login, onboarding and terms, and every other value opens the VPN consent screen.
 * Each branch passes the stored callback and the flags field, which holds the changed mask, with
 * its lowest bit set through updateChangedFlags. The second invoke argument is never read.
 */
package ru.welbezo.app.ui;

import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

// Перезапуск экранов с одним обработчиком: язык, вход, онбординг, условия, согласие на VPN.
public final class ScreenRouteLambda implements Function2 {
    @Override
    public final Object invoke(Object c, Object changed) {
        Composer composer = (Composer) c;
        // A kind outside 0 to 3, negatives included, opens the consent screen instead of failing.
        switch (kind) {
            case 0:
                LanguageScreenKt.LanguageScreen(this.content, composer, RecomposeScopeImplKt.updateChangedFlags(this.flags | 1)); return Unit.INSTANCE;
            case 1:
                LoginScreenKt.LoginScreen(this.content, composer, RecomposeScopeImplKt.updateChangedFlags(this.flags | 1)); return Unit.INSTANCE;
            case 2:
                OnboardingScreenKt.OnboardingScreen(this.content, composer, RecomposeScopeImplKt.updateChangedFlags(this.flags | 1)); return Unit.INSTANCE;
            case 3:
                TermsScreenKt.TermsScreen(this.content, composer, RecomposeScopeImplKt.updateChangedFlags(this.flags | 1)); return Unit.INSTANCE;
            default:
                VpnConsentScreenKt.VpnConsentScreen(this.content, composer, RecomposeScopeImplKt.updateChangedFlags(this.flags | 1)); return Unit.INSTANCE;
        }
    }

    public ScreenRouteLambda(Function0 content, int flags, int kind) {
        this.kind = kind;
        this.content = content;
        this.flags = flags;
    }

    public final int kind;
    public final Function0 content;
    public final int flags;
}
