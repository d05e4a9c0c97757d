package ru.welbezo.app.ui;

/**
 * Вкладки нижней навигации.
 */
public enum AcornTab {
    /**
     * The order sets ordinal(), so reordering changes anything that works from index positions.
     */
    Vpn,
    Plans,
    Settings
}
