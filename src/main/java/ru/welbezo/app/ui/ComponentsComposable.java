package ru.welbezo.app.ui;

import O.m_2;

import a0.o_2;

import b2.e_2;

/**
 * Kind picks the callee and the expected type of arg: b2.a_2 for kinds 0 and 1, o_2 for any other
 * kind. Index and extra pass through unchanged.
 */
public final class ComponentsComposable implements e_2 {
    public final Object arg;
    public final int extra;
    public final int index;
    public final int kind;

    public ComponentsComposable(Object arg, int index, int extra, int kind) {
        this.kind = kind;
        this.arg = arg;
        this.index = index;
        this.extra = extra;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        switch (kind) {
            case 0: return GameScreenKt.callVpnAccessError((b2.a_2) arg, index, extra, (m_2) composer, ((Integer) flags).intValue());
            case 1: return PlansScreenKt.callPlansScreen((b2.a_2) arg, index, extra, (m_2) composer, ((Integer) flags).intValue());
            default: return AcornComponentsKt.AcornLiquidGlassAtmosphere((o_2) arg, index, extra, (m_2) composer, ((Integer) flags).intValue());
        }
    }
}
