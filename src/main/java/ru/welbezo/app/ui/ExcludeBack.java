package ru.welbezo.app.ui;

import O1.n_2;

public final class ExcludeBack implements b2.a_2 {
    private final b2.a_2 leave;
    private final O.e0_2 mode;

    public ExcludeBack(O.e0_2 mode, b2.a_2 leave) {
        this.mode = mode;
        this.leave = leave;
    }

    /**
     * A mode of 0, or one that is not an Integer, leaves through the callback. Any other mode is
     * first reset to 0.
     */
    @Override
    public Object invoke() {
        Object mode = this.mode.getValue();
        int screen = mode instanceof Integer ? ((Integer) mode).intValue() : 0;
        if (screen == 0) {
            leave.invoke();
        } else {
            this.mode.setValue(0);
        }
        return n_2.a;
    }
}
