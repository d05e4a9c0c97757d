package ru.welbezo.app.vpn;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

/**
 * Accessibility access for the island: while it is connected the island is drawn as an
 * accessibility overlay, above the status bar and touchable. It reads no events.
 */
public final class DynamicIslandAccess extends AccessibilityService {
    /** The connected service, or null while the access is off. */
    static volatile DynamicIslandAccess instance;

    /** This service's window manager, the one accessibility overlays are added through. */
    WindowManager windows() {
        return (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
        DynamicIsland.rehost();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        gone();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        gone();
        super.onDestroy();
    }

    private void gone() {
        if (instance != this) return;
        instance = null;
        // The live island moves back to the plain overlay window.
        DynamicIsland.rehost();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
