package ru.welbezo.app.ui;

import O1.n_2;

import ru.welbezo.app.LoginValidation;

public final class ConfigInput implements b2.c_2 {
    private final O.e0_2 error;
    private final O.e0_2 state;

    public ConfigInput(O.e0_2 state, O.e0_2 error) {
        this.state = state;
        this.error = error;
    }

    @Override
    public Object invoke(Object value) {
        // The state always holds the formatted input, never the raw text.
        state.setValue(LoginValidation.formatConfigurationInput((String) value));
        // A null error holder is allowed; then only the state changes.
        if (error != null) {
            error.setValue(null);
        }
        return n_2.a;
    }
}
