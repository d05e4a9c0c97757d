package ru.welbezo.app.ui;

// Passes each string value on together with a fixed index.
public final class BoundStringCall implements b2.c_2 {
    public final b2.c_2 transform;
    public final int index;

    public BoundStringCall(int index, b2.c_2 transform) {
        this.transform = transform;
        this.index = index;
    }

    @Override
    public final Object invoke(Object value) {
        // A non-String value throws ClassCastException here; a null value is passed on as null.
        return KitComponentsKt.acceptOtpDigits(this.transform, this.index, (String) value);
    }
}
