/*
 * A Runnable selected by kind: kinds 0 and 1 both call WsUdpBridge.reconnectWs with true, and any
 * other kind runs the bridge watchdog.
 */
package ru.welbezo.app.vpn;

public final class WsUdpRunnableDispatch implements Runnable {
    public final int kind;

    public WsUdpRunnableDispatch(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                WsUdpBridge.INSTANCE.reconnectWs(true);
                return;
            case 1:
                WsUdpBridge.INSTANCE.reconnectWs(true);
                return;
            default:
                WsUdpBridge.INSTANCE.runWatchdog();
                return;
        }
    }
}
