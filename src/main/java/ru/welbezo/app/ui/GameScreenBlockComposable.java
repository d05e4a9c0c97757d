package ru.welbezo.app.ui;

import O.m_2;

import b2.e_2;

/**
 * The type of arg depends on kind: b2.f_2 for kinds 0 and 1, and String otherwise. A mismatch
 * throws only when invoke runs.
 */
public final class GameScreenBlockComposable implements e_2 {
    public final Object arg;
    public final int index;
    public final int kind;

    public GameScreenBlockComposable(int index, int kind, Object arg) {
        this.kind = kind;
        this.arg = arg;
        this.index = index;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        switch (kind) {
            case 0: return GameScreenKt.callGameTabContent((b2.f_2) arg, index, (m_2) composer, ((Integer) flags).intValue());
            case 1: return GameScreenKt.callTabScroll((b2.f_2) arg, index, (m_2) composer, ((Integer) flags).intValue());
            default: return GameScreenKt.callGameText((String) arg, index, (m_2) composer, ((Integer) flags).intValue());
        }
    }
}
