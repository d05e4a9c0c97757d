package ru.welbezo.app.ui;

import a0.o_2;

import androidx.compose.foundation.layout.c_2;

/** Geometry for the compact login header on narrow screens. */
public final class LoginLayout {
    public static o_2 compactHeader(o_2 fillWidth, float scale) {
        // The argument compared with NARROW is scale, not width. Only values below 360 get the
        // compact modifier. Otherwise the input comes back unchanged.
        return scale < LoginMetrics.NARROW ? P1.x_2.m(c_2.e(fillWidth, 0f), h0.p_2.a) : fillWidth;
    }
}
