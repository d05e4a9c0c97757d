package ru.welbezo.app.ui;

import O.m_2;

import a0.o_2;

/** Поле ввода сообщения на основе AcornField. */
public final class SupportField {
    private SupportField() { }

    /**
     * Thin wrapper: the field shows the given value, and every edit goes through onChange.
     */
    public static void field(String value, b2.c_2 onChange, String hint, o_2 modifier, m_2 c) {
        AcornComponentsKt.AcornField_uccbsQc(value, onChange, hint, modifier, 1, 0, null, c, 24624, 96);
    }
}
