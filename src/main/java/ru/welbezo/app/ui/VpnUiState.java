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
    public static V1.a_2 getEntries() {
        return $ENTRIES;
    }

    private static final V1.a_2 $ENTRIES = a.a_2.k(VpnUiState.values());
}
