/*
 * Text-change callback for a configuration field: the raw input is normalised by
 * LoginValidation.formatConfigurationInput before it is stored, and any shown error is cleared.
 */
package ru.welbezo.app.ui;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

import ru.welbezo.app.LoginValidation;

public final class ConfigInput implements Function1<Object, Unit> {
    private final MutableState error;
    private final MutableState state;

    public ConfigInput(MutableState state, MutableState error) {
        this.state = state;
        this.error = error;
    }

    @Override
    public Unit invoke(Object value) {
        // The cast assumes a String; any other input throws ClassCastException before state
        // changes.
        state.setValue(LoginValidation.formatConfigurationInput((String) value));
        // error may be null, and then only state is updated.
        if (error != null) {
            error.setValue(null);
        }
        return Unit.INSTANCE;
    }
}
