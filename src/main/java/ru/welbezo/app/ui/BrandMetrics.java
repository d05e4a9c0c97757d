package ru.welbezo.app.ui;

/**
 * Базовые размеры логотипа и заголовка.
 */
public final class BrandMetrics {
    /**
     * Fixed values that do not depend on screen size or font scale.
     */
    public static float logoSize() {
        return 48.0f;
    }

    public static int titleSize() {
        return 22;
    }
}
