package ru.welbezo.app.ui;

import O.m_2;

import a0.o_2;

import b2.e_2;

/**
 * Composable callback passing the same text, action, modifier and flags to one of two header
 * functions. composer must be an m_2 and changed a non-null Integer.
 */
public final class ComposableStyleLambda implements e_2 {
    public final int kind;
    public final String text;
    public final b2.a_2 action;
    public final o_2 modifier;
    public final int flagOne;
    public final int flagTwo;

    /**
     * kind 0 selects invokeScreenHeader; every other value selects forwardKitLightHeader.
     */
    public ComposableStyleLambda(String text, b2.a_2 action, o_2 modifier, int flagOne, int flagTwo, int kind) {
        this.kind = kind;
        this.text = text;
        this.action = action;
        this.modifier = modifier;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        Object result;
        switch (this.kind) {
            case 0:
                result = AcornComponentsKt.invokeScreenHeader(
                    this.text,
                    this.action,
                    this.modifier,
                    this.flagOne,
                    this.flagTwo,
                    (m_2) composer,
                    ((Integer) changed).intValue()
                );
                break;
            default:
                result = KitComponentsKt.forwardKitLightHeader(
                    this.text,
                    this.action,
                    this.modifier,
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
