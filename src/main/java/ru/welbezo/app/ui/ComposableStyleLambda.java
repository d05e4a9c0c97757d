/*
 * Replays a header composable with arguments captured at construction, for use as a Function2 that
 * takes a Composer and a flag Integer. The two branches build their flags in different ways. Kind
 * 0 computes them from the stored words, while the default passes both stored words and the
 * incoming changed value to lightHeaderRestart.
 */
package ru.welbezo.app.ui;

import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import androidx.compose.runtime.Composer;

import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function2;

/**
 * Composable callback passing the same text, action, modifier and flags to one of two header
 * functions. composer must be a Composer and changed a non-null Integer.
 */
public final class ComposableStyleLambda implements Function2 {
    public final int kind;
    public final String text;
    public final Function0 action;
    public final Modifier modifier;
    public final int flagOne;
    public final int flagTwo;

    /**
     * kind 0 selects invokeScreenHeader; every other value selects lightHeaderRestart.
     */
    public ComposableStyleLambda(String text, Function0 action, Modifier modifier, int flagOne, int flagTwo, int kind) {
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
                // flagOne is ORed with 1 before updateChangedFlags, so a stored 0 is passed as 1.
                // flagTwo goes through unchanged, and changed is not read in this branch.
                AcornComponentsKt.AcornScreenHeader(
                    this.text,
                    this.action,
                    this.modifier,
                    (Composer) composer,
                    RecomposeScopeImplKt.updateChangedFlags(this.flagOne | 1),
                    this.flagTwo
                );
                result = Unit.INSTANCE;
                break;
            default:
                // Only this branch returns the callee's result instead of Unit.
                result = KitComponentsKt.lightHeaderRestart(
                    this.text,
                    this.action,
                    this.modifier,
                    this.flagOne,
                    this.flagTwo,
                    (Composer) composer,
                    ((Integer) changed).intValue()
                );
                break;
        }
        return result;
    }
}
