/*
 * Replays one of three composable calls when Compose invokes the stored Function2 with a Composer,
 * using the arguments captured at construction. Kind selects AcornBottomNav, AcornOtpCells or
 * AcornNoteField, and tab, content and modifier are passed on with only a cast. invoke never reads
 * changed; each branch builds its flag arguments from flagOne and flagTwo instead.
 */
package ru.welbezo.app.ui;

import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import androidx.compose.runtime.Composer;

import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function2;

/**
 * Composable callback: composer is cast to Composer and changed must be a non-null Integer. tab holds
 * an AcornTab for kind 0 and a String otherwise. modifier holds a Modifier for kinds 0 and 1 but a
 * String in the default branch.
 */
public final class ComposableSlotLambda implements Function2 {
    public final int kind;
    public final Object tab;
    public final Function1 content;
    public final Object modifier;
    public final int flagOne;
    public final int flagTwo;

    public ComposableSlotLambda(Object tab, Function1 content, Object modifier, int flagOne, int flagTwo, int kind) {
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
                // The first flag word is ORed with 1 before updateChangedFlags, so a stored
                // flagOne of 6 goes in as 7, while flagTwo is passed through unchanged.
                AcornComponentsKt.AcornBottomNav(
                    (AcornTab) this.tab,
                    this.content,
                    (Modifier) this.modifier,
                    (Composer) composer,
                    RecomposeScopeImplKt.updateChangedFlags(this.flagOne | 1),
                    this.flagTwo
                );
                result = Unit.INSTANCE;
                break;
            case 1:
                AcornComponentsKt.AcornOtpCells(
                    (String) this.tab,
                    this.content,
                    (Modifier) this.modifier,
                    (Composer) composer,
                    RecomposeScopeImplKt.updateChangedFlags(this.flagOne | 1),
                    this.flagTwo
                );
                result = Unit.INSTANCE;
                break;
            default:
                // Here the roles shift. flagOne is a plain fourth argument placed before the
                // Composer, and flagTwo is the word ORed with 1, so a stored 4 reaches
                // updateChangedFlags as 5.
                SupportScreenKt.AcornNoteField(
                    (String) this.tab,
                    this.content,
                    (String) this.modifier,
                    this.flagOne,
                    (Composer) composer,
                    RecomposeScopeImplKt.updateChangedFlags(this.flagTwo | 1)
                );
                result = Unit.INSTANCE;
                break;
        }
        return result;
    }
}
