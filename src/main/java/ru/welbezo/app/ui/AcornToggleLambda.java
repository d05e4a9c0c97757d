package ru.welbezo.app.ui;

import O.m_2;

import b2.e_2;

// Перезапуск переключателя из AcornComponents.
public final class AcornToggleLambda implements e_2 {
    @Override
    public final Object invoke(Object o, Object o1) {
        m_2 composer = (m_2) o;
        int intValue = (Integer) o1;
        return AcornComponentsKt.acornToggleRestart(this.checked, this.changed, composer, intValue);
    }

    /**
     * Note the order: changed comes first here, while invoke passes checked first.
     */
    public AcornToggleLambda(int changed, boolean checked) {
        this.checked = checked;
        this.changed = changed;
    }

    public final boolean checked;
    public final int changed;
}
