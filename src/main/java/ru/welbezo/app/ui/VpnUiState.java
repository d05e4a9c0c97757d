package ru.welbezo.app.ui;

/**
 * Четыре состояния VPN для интерфейса: Off / Connecting / On / Error.
 */
public enum VpnUiState {
    Off,
    Connecting,
    On,
    Error;

    /**
     * $ENTRIES is built from values() once, so every call returns the same object.
     */
    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(VpnUiState.values());
}
