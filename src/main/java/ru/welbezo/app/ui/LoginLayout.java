package ru.welbezo.app.ui;

import androidx.compose.ui.Modifier;

import androidx.compose.ui.draw.ClipKt;
import androidx.compose.ui.graphics.RectangleShapeKt;

/** Geometry for the compact login header on narrow screens. */
public final class LoginLayout {
    public static Modifier compactHeader(Modifier fillWidth, float scale) {
        // The argument compared with NARROW is scale, not width. Only values below 360 get the
        // compact modifier. Otherwise the input comes back unchanged.
        return scale < LoginMetrics.NARROW ? ClipKt.clip(Bridge.height(fillWidth, 0f), RectangleShapeKt.getRectangleShape()) : fillWidth;
    }
}
