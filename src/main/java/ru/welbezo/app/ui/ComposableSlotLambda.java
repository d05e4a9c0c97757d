package ru.welbezo.app.ui;

import O.m_2;

import a0.o_2;

import b2.e_2;

/**
 * Composable callback: composer is cast to m_2 and changed must be a non-null Integer. tab holds
 * an AcornTab for kind 0 and a String otherwise. modifier holds an o_2 for kinds 0 and 1 but a
 * String in the default branch.
 */
public final class ComposableSlotLambda implements e_2 {
    public final int kind;
    public final Object tab;
    public final b2.c_2 content;
    public final Object modifier;
    public final int flagOne;
    public final int flagTwo;

    /**
     * flagOne and flagTwo reach the target unchanged on every call.
     */
    public ComposableSlotLambda(Object tab, b2.c_2 content, Object modifier, int flagOne, int flagTwo, int kind) {
        this.kind = kind;
        this.tab = tab;
        this.content = content;
        this.modifier = modifier;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        Object result;
        switch (this.kind) {
            case 0:
                result = AcornComponentsKt.invokeBottomNav(
                    (AcornTab) this.tab,
                    this.content,
                    (o_2) this.modifier,
                    this.flagOne,
                    this.flagTwo,
                    (m_2) composer,
                    ((Integer) changed).intValue()
                );
                break;
            case 1:
                result = AcornComponentsKt.invokeOtpCells(
                    (String) this.tab,
                    this.content,
                    (o_2) this.modifier,
                    this.flagOne,
                    this.flagTwo,
                    (m_2) composer,
                    ((Integer) changed).intValue()
                );
                break;
            default:
                result = SupportScreenKt.AcornNoteField2(
                    (String) this.tab,
                    this.content,
                    (String) this.modifier,
                    this.flagOne,
                    this.flagTwo,
                    (m_2) composer,
                    ((Integer) changed).intValue()
                );
                break;
        }
        return result;
    }
}
