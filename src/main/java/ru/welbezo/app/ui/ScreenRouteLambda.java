package ru.welbezo.app.ui;

import O.m_2;

import b2.e_2;

// Перезапуск экранов с одним обработчиком: язык, вход, онбординг, условия, согласие на VPN.
public final class ScreenRouteLambda implements e_2 {
    /**
     * Kinds 0–3 select the language, login, onboarding and terms screens. Every other value,
     * including negatives, goes to the VPN consent screen. Each gets the same handler and flags.
     */
    @Override
    public final Object invoke(Object o, Object o1) {
        int kind = this.kind;
        m_2 composer = (m_2) o;
        int intValue = (Integer) o1;
        switch (kind) {
            case 0:
                return LanguageScreenKt.languageScreenRestart(this.content, this.flags, composer, intValue);
            case 1:
                return LoginScreenKt.loginScreenRestart(this.content, this.flags, composer, intValue);
            case 2:
                return OnboardingScreenKt.onboardingScreenRestart(this.content, this.flags, composer, intValue);
            case 3:
                return TermsScreenKt.termsScreenRestart(this.content, this.flags, composer, intValue);
            default:
                return VpnConsentScreenKt.vpnConsentScreenRestart(this.content, this.flags, composer, intValue);
        }
    }

    /**
     * Handler and kind are stored unchecked.
     */
    public ScreenRouteLambda(b2.a_2 content, int flags, int kind) {
        this.kind = kind;
        this.content = content;
        this.flags = flags;
    }

    public final int kind;
    public final b2.a_2 content;
    public final int flags;
}
