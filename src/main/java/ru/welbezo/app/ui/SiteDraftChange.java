/*
 * Compose value-change callback for the site field: it writes each new text into the draft state
 * and blanks the error, so an old validation message vanishes on the next edit.
 */
package ru.welbezo.app.ui;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Site-field input clears the previous error. */
public final class SiteDraftChange implements Function1 {
    private final MutableState state;
    private final MutableState error;
    public SiteDraftChange(MutableState state, MutableState error) {
        this.state = state;
        this.error = error;
    }
    @Override public Object invoke(Object it) {
        state.setValue((String) it);
        error.setValue("");
        return Unit.INSTANCE;
    }
}
