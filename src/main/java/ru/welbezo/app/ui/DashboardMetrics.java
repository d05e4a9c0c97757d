/*
 * Computes dashboard sizes in dp from screen size, font scale and two QR flags, as pure arithmetic
 * with no state. Orientation and gap are decided first, then the header, then the icon and title
 * sizes that make up the anchor block, and last the surface that takes the height left over. The
 * QR flag adds spacing terms to the anchor; qrSplit is not read. Everything is packed into one
 * DashboardLayout.
 */
package ru.welbezo.app.ui;

public final class DashboardMetrics {
    private DashboardMetrics() {}

    public static DashboardLayout layout(
            float rawWidthDp,
            float rawHeightDp,
            float fontScale,
            boolean qr,
            boolean qrSplit
    ) {
        // A 1dp floor keeps later ratios and maxima positive for a zero or negative size.
        final float width = Math.max(rawWidthDp, 1f);
        final float height = Math.max(rawHeightDp, 1f);
        // Landscape needs at least 480dp of width and a width above 1.15 times the height, so a
        // 600 by 600 screen stays portrait.
        final boolean landscape = width >= 480f && width > height * 1.15f;
        final boolean tablet = Math.min(width, height) >= 600f;
        final float scale = clamp(fontScale, 0.85f, 2f);
        final float gap = height < 440f ? 6f : 12f;

        // The header is at most 72dp times scale, otherwise 12% (portrait) or 18% (landscape) of
        // height, but never below 40dp.
        final float header = Math.min(
                72f * scale,
                Math.max(height * (landscape ? 0.18f : 0.12f), 40f)
        );

        final float content = landscape
                ? Math.max(height - header - gap * 2f, 1f)
                : height;

        final float iconSize = Math.min(94f * scale, content * (landscape ? 0.30f : 0.24f));
        final float titleSize = Math.min((tablet ? 96f : 72f) * scale, content * (landscape ? 0.32f : 0.13f));
        final float iconGap = qr ? Math.min(32f * scale, content * 0.09f) : 0f;
        final float titleGap = qr ? Math.min(24f * scale, content * 0.07f) : 0f;
        final float successGap = qr ? Math.min(20f * scale, content * 0.06f) : 0f;

        final float anchor = Math.min(
                iconSize
                        + titleSize
                        + iconGap
                        + (qr ? 22f : 0f)
                        + titleGap
                        + successGap
                        + ((qr ? 30f : 0f) + gap),
                content * (landscape ? 0.92f : 0.42f)
        );

        final float contentAvailable = height - header;
        final float availableWithoutSurface = landscape
                ? contentAvailable - gap * 2f
                : contentAvailable - anchor - gap * 3f;
        final float surfaceCeiling = width >= 600f ? 520f : 420f;
        // Example 360x800, scale 1, no QR: gap 12, header 72, icon 94, title 72, anchor 178, so
        // 728 remain and 514 after anchor and three gaps; surface is min(360, 420) = 360, leaving
        // 154 unused.
        final float surface = Math.min(
                landscape ? width * 0.46f : width,
                Math.min(Math.max(availableWithoutSurface, 1f), surfaceCeiling)
        );
        final float unusedHeight = Math.max(availableWithoutSurface - surface, 0f);
        // В портретной ориентации поверхность центрируется в оставшейся высоте.
        final float surfaceTop = !landscape
                ? anchor + unusedHeight / 2f
                : anchor;
        // Below 480dp of height the last five values switch to their smaller sizes.
        final boolean compactCopy = height < 480f;

        return new DashboardLayout(
                landscape,
                header,
                surfaceTop,
                iconSize,
                titleSize,
                iconGap,
                titleGap,
                successGap,
                gap,
                surface,
                compactCopy ? 34f : tablet ? 56f : 44f,
                compactCopy ? 52f : tablet ? 88f : 68f,
                compactCopy ? 22f : 26f,
                compactCopy ? 15f : 17f,
                compactCopy ? 12f : 14f
        );
    }

    /**
     * A NaN value fails both comparisons and is returned unchanged.
     */
    static float clamp(float value, float minimum, float maximum) {
        if (value < minimum) return minimum;
        if (value > maximum) return maximum;
        return value;
    }
}
