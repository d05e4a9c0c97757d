/*
 * Runs one socket attempt on a given network for an address, sharing a result reference and a
 * latch with the caller. Which helper runs depends on kind, and kind is fixed by the constructor
 * used.
 */
package ru.welbezo.app.vpn;

import android.net.Network;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

public final class NetworkBindRunnable implements Runnable {
    public final int kind;
    public final Network network;
    public final InetAddress address;
    public final AtomicReference resultRef;
    public final CountDownLatch latch;

    public NetworkBindRunnable(InetAddress address, Network network, AtomicReference resultRef, CountDownLatch latch) {
        this.kind = 0;
        this.address = address;
        this.network = network;
        this.resultRef = resultRef;
        this.latch = latch;
    }

    /**
     * Argument order alone separates this constructor from the first one, and both lead run to
     * tryTcpSocket.
     */
    public NetworkBindRunnable(AtomicReference resultRef, InetAddress address, Network network, CountDownLatch latch) {
        this.kind = 1;
        this.resultRef = resultRef;
        this.address = address;
        this.network = network;
        this.latch = latch;
    }

    /**
     * Only this constructor sets kind 2, and it takes an Inet4Address, so the cast in run cannot
     * fail because kind is final.
     */
    public NetworkBindRunnable(Network network, Inet4Address address, AtomicReference resultRef, CountDownLatch latch) {
        this.kind = 2;
        this.network = network;
        this.address = address;
        this.resultRef = resultRef;
        this.latch = latch;
    }

    @Override
    public final void run() {
        // Kinds 0 and 1 pass identical arguments to tryTcpSocket; only kind 2 reaches the default
        // branch.
        switch (this.kind) {
            case 0:
                WsUdpBridgeKt.tryTcpSocket(this.network, this.resultRef, this.latch, this.address);
                return;
            case 1:
                WsUdpBridgeKt.tryTcpSocket(this.network, this.resultRef, this.latch, this.address);
                return;
            default:
                WsUdpBridgeKt.tryIpv4Socket(this.network, (Inet4Address) this.address, this.resultRef, this.latch);
                return;
        }
    }
}
