package ru.welbezo.app.ui;

import kotlin.jvm.functions.Function1;

// Passes each string value on together with a fixed index.
public final class BoundStringCall implements Function1 {
    public final Function1 transform;
    public final int index;

    public BoundStringCall(int index, Function1 transform) {
        this.transform = transform;
        this.index = index;
    }

    @Override
    public final Object invoke(Object value) {
        // A non-String value throws ClassCastException here; a null value is passed on as null.
        return KitComponentsKt.acceptOtpDigits(this.transform, this.index, (String) value);
    }
}
