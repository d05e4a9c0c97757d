package ru.welbezo.app.ui;

import O1.n_2;

public final class ExcludeTabClick implements b2.a_2 {
    private final boolean sites;
    private final O.e0_2 state;

    public ExcludeTabClick(O.e0_2 state, boolean sites) {
        this.state = state;
        this.sites = sites;
    }

    /**
     * A Sites click stores true and an Apps click stores false; tabs reads the same state to color
     * the captions.
     */
    @Override
    public final Object invoke() {
        Boolean value = sites ? Boolean.TRUE : Boolean.FALSE;
        state.setValue(value);
        return n_2.a;
    }
}
