/*
 * Measures latency, jitter, download and upload speed over HTTP against a base URL that a system
 * property can override, and reports progress to a Listener as immutable Result snapshots. start
 * runs one pass on a daemon thread: it picks the first VPN network if there is one, otherwise the
 * active network, then runs ping, the download bandwidth phase and the upload phase in that order.
 * Each result is stored in a field that later snapshots carry. Every request goes through open,
 * which calls check and registers the connection so cancel can disconnect blocked streams from
 * another thread. Any exception ends the pass with an "error" snapshot.
 */
package ru.welbezo.app.chrome;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/** Reads Cloudflare's public speed-measurement API through the selected Android network. */
public final class SpeedTest {
    /**
     * Byte budget for one bandwidth phase, shared by all four workers; each chunk is reserved from
     * it before its request is opened.
     */
    private static final long PHASE_BYTES = 64L * 1024 * 1024;
    /**
     * Workers start no new chunk after this; the monitoring loop in bandwidth aborts 9 s later.
     */
    private static final long PHASE_MILLIS = 8_000;

    /** A progress callback, invoked with megabits per second. */
    public interface Listener {
        /** Receives the latest measurement snapshot. */
        void update(Result result);
    }

    /** A consistent snapshot for the visual speed display. */
    public static final class Result {
        /**
         * One of "latency", "download", "upload", "done" or "error".
         */
        public final String phase;
        /**
         * Megabits per second so far in a bandwidth phase; 0 in other phases, and the download
         * result in the "done" snapshot.
         */
        public final double live;
        /**
         * Down, up, latency and jitter stay -1 until their phase completes; latency and jitter are
         * milliseconds.
         */
        public final double down;
        public final double up;
        public final double latency;
        public final double jitter;
        /**
         * Body bytes counted in both directions since the pass began.
         */
        public final long bytes;
        public final boolean vpn;

        Result(String phase,double live,double down,double up,double latency,
               double jitter,long bytes,boolean vpn){
            this.phase=phase;this.live=live;this.down=down;this.up=up;
            this.latency=latency;this.jitter=jitter;this.bytes=bytes;this.vpn=vpn;
        }
    }

    private final ConnectivityManager cm;
    private final Listener listener;
    /**
     * Shared by the measurement thread, the bandwidth workers and the stop thread, hence
     * synchronized.
     */
    private final Set<HttpURLConnection> requests=
            Collections.synchronizedSet(new HashSet<HttpURLConnection>());
    /**
     * Counts body bytes written for uploads and read for downloads; it is never reset.
     */
    private final AtomicLong traffic=new AtomicLong();
    private volatile boolean cancelled;
    /**
     * Chosen once by start before any request; check compares against both network and vpn.
     */
    private Network network;
    private boolean vpn;
    /**
     * -1 marks a value not measured yet.
     */
    private double down=-1,up=-1,latency=-1,jitter=-1;

    /** Creates a measurement controller for the current network transport. */
    public SpeedTest(Context context, Listener listener) {
        this.cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.listener = listener;
    }

    /** Requests prompt cancellation and aborts all sockets belonging to this pass. */
    public void cancel() {
        // The flag is set first so loops, open and emit see it; disconnects run on a separate
        // daemon thread so the caller does not wait on them.
        cancelled = true;
        Thread stop = new Thread(new Runnable() {
            public void run() { closeRequests(); }
        }, "speed-stop");
        stop.setDaemon(true);
        stop.start();
    }

    /** Aborts every in-flight request, including blocking stream reads and writes. */
    private void closeRequests() {
        HttpURLConnection[] snapshot;
        // Copied under the set's lock so disconnect runs without holding it, leaving open and
        // release on other threads unblocked.
        synchronized (requests) { snapshot = requests.toArray(new HttpURLConnection[0]); }
        for (HttpURLConnection request : snapshot) request.disconnect();
    }

    /**
     * Throws on cancellation, when the chosen network is gone or its VPN flag differs from the one
     * picked at start, or when any VPN network other than the chosen one exists; on a non-VPN pass
     * any VPN at all counts as a change.
     */
    private void check() throws IOException {
        if (cancelled) throw new InterruptedIOException("cancelled");
        NetworkCapabilities current = cm.getNetworkCapabilities(network);
        if (current == null || current.hasTransport(NetworkCapabilities.TRANSPORT_VPN) != vpn) {
            throw new IOException("network changed");
        }
        for (Network candidate : cm.getAllNetworks()) {
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(candidate);
            if (capabilities != null
                    && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                    && (!vpn || !candidate.equals(network))) {
                throw new IOException("network changed");
            }
        }
    }

    private void emit(String phase, double live) {
        // After cancel nothing more reaches the listener, not even the final "error".
        if (!cancelled) listener.update(new Result(phase, live, down, up, latency, jitter,
                traffic.get(), vpn));
    }

    private HttpURLConnection open(String path) throws IOException {
        check();
        // The nanoTime nonce makes each URL unique so no cache can answer a repeat; a path with a
        // query gets "&", so "__down?bytes=0" becomes ".../__down?bytes=0&nonce=<n>".
        URL url = new URL(System.getProperty("welbezo.speedtest.base", "https://speed.cloudflare.com") + "/" + path
                + (path.contains("?") ? "&" : "?") + "nonce=" + System.nanoTime());
        HttpURLConnection connection =
                (HttpURLConnection) network.openConnection(url, Proxy.NO_PROXY);
        connection.setConnectTimeout(7_000);
        connection.setReadTimeout(7_000);
        connection.setUseCaches(false);
        connection.setInstanceFollowRedirects(false);
        connection.setRequestProperty("Cache-Control", "no-store");
        // Identity encoding keeps the body byte count equal to the requested size, which the
        // download check depends on.
        connection.setRequestProperty("Accept-Encoding", "identity");
        // Registered before the second cancel check: if cancel's snapshot ran before the add, this
        // check catches it; otherwise the snapshot includes this connection.
        requests.add(connection);
        if (cancelled) {
            connection.disconnect();
            throw new InterruptedIOException();
        }
        return connection;
    }

    private void release(HttpURLConnection connection) {
        requests.remove(connection);
        connection.disconnect();
    }

    /**
     * Sends six zero-byte downloads; the first (index -1) absorbs connection setup and is not
     * timed. Each sample spans from before getResponseCode, where the request is sent, to the
     * closed body.
     */
    private void ping() throws IOException {
        double[] samples = new double[5];
        for (int index = -1; index < 5; index++) {
            HttpURLConnection request = open("__down?bytes=0");
            try {
                long start = SystemClock.elapsedRealtimeNanos();
                int code = request.getResponseCode();
                if (code != 200) throw new IOException("HTTP status");
                request.getInputStream().close();
                if (index >= 0) {
                    samples[index] = (SystemClock.elapsedRealtimeNanos() - start) / 1_000_000.0;
                }
            } finally { release(request); }
            emit("latency", 0);
        }
        double sum = 0;
        for (int index = 1; index < samples.length; index++) {
            sum += Math.abs(samples[index] - samples[index - 1]);
        }
        // Mean of the four successive differences, computed before sorting destroys the order.
        // Samples 20, 30, 25, 40, 35 ms give (10 + 5 + 15 + 5) / 4 = 8.75 ms jitter.
        jitter = sum / 4;
        Arrays.sort(samples);
        // Median of five; the samples above sort to 20, 25, 30, 35, 40, giving 30 ms.
        latency = samples[2];
    }

    /**
     * Four workers each reserve a chunk from remaining, transfer it and resize the next chunk,
     * while this thread polls the latch every 150 ms and emits live speed. The result is bits /
     * elapsed ms / 1000 in Mbps: 41,943,040 bytes in 8,000 ms gives 335,544,320 / 8,000 / 1,000,
     * about 41.94 Mbps.
     */
    private double bandwidth(final boolean upload) throws Exception {
        final AtomicLong measured = new AtomicLong();
        final AtomicLong live = new AtomicLong();
        final AtomicLong failed = new AtomicLong();
        final AtomicLong remaining = new AtomicLong(PHASE_BYTES);
        final long started = SystemClock.elapsedRealtime();
        final long deadline = started + PHASE_MILLIS;
        final CountDownLatch finished = new CountDownLatch(4);
        ExecutorService executor = Executors.newFixedThreadPool(4);
        for (int worker = 0; worker < 4; worker++) {
            executor.execute(new Runnable() {
                public void run() {
                    byte[] buffer = new byte[32 * 1024];
                    // Random bytes keep the upload payload incompressible; the same buffer is
                    // reused to read responses.
                    new SecureRandom().nextBytes(buffer);
                    int chunk = 256 * 1024;
                    try {
                        while (!cancelled && SystemClock.elapsedRealtime() < deadline) {
                            check();
                            long previous = remaining.get();
                            int size = (int) Math.min(chunk, previous);
                            if (size == 0) break;
                            // Retries when another worker changed remaining since the read, so
                            // reservations never exceed the budget; with 100 KiB left and a 256
                            // KiB chunk the worker takes 100 KiB, and its next pass sees 0 and
                            // stops.
                            if (!remaining.compareAndSet(previous, previous - size)) continue;
                            HttpURLConnection request =
                                    open(upload ? "__up" : "__down?bytes=" + size);
                            long transferStarted = SystemClock.elapsedRealtime();
                            try {
                                if (upload) {
                                    request.setRequestMethod("POST");
                                    request.setDoOutput(true);
                                    request.setFixedLengthStreamingMode(size);
                                    request.setRequestProperty("Content-Type", "application/octet-stream");
                                    OutputStream output = request.getOutputStream();
                                    for (int sent = 0; sent < size; ) {
                                        if (cancelled) throw new InterruptedIOException();
                                        int next = Math.min(buffer.length, size - sent);
                                        output.write(buffer, 0, next);
                                        sent += next;
                                        traffic.addAndGet(next);
                                    }
                                    output.close();
                                    int code = request.getResponseCode();
                                    if (code < 200 || code >= 300) throw new IOException("HTTP status");
                                    InputStream input = request.getInputStream();
                                    while (input.read(buffer) != -1) check();
                                    input.close();
                                    // Uploads count toward measured and live only after the server
                                    // has answered, so live upload speed rises one finished chunk
                                    // at a time.
                                    measured.addAndGet(size);
                                    live.addAndGet(size);
                                } else {
                                    if (request.getResponseCode() != 200) {
                                        throw new IOException("HTTP status");
                                    }
                                    InputStream input = request.getInputStream();
                                    int read, received = 0;
                                    while ((read = input.read(buffer)) != -1) {
                                        if (cancelled) throw new InterruptedIOException();
                                        received += read;
                                        live.addAndGet(read);
                                        traffic.addAndGet(read);
                                    }
                                    input.close();
                                    // A short body ends this worker as failed rather than being
                                    // counted.
                                    if (received != size) throw new IOException("incomplete download");
                                    measured.addAndGet(received);
                                }
                                long millis = Math.max(1, SystemClock.elapsedRealtime() - transferStarted);
                                // The next chunk is about one second at this chunk's rate, clamped
                                // to 64 KiB to 2 MiB; 256 KiB in 500 ms gives 262,144 * 1000 / 500
                                // = 524,288 bytes.
                                chunk = (int) Math.max(64 * 1024,
                                        Math.min(2 * 1024 * 1024, size * 1000L / millis));
                            } finally { release(request); }
                        }
                    } catch (Exception error) { failed.incrementAndGet(); }
                    finally { finished.countDown(); }
                }
            });
        }
        try {
            while (!finished.await(150, TimeUnit.MILLISECONDS)) {
                check();
                long elapsed = SystemClock.elapsedRealtime() - started;
                emit(upload ? "upload" : "download",
                        live.get() * 8.0 / Math.max(1, elapsed) / 1_000.0);
                // Hard limit of 17 s from the phase start; open connections are dropped so blocked
                // workers return.
                if (elapsed > PHASE_MILLIS + 9_000) {
                    closeRequests();
                    throw new IOException("measurement timed out");
                }
            }
            check();
            // Partial failures still give a result; only no measured bytes or all four workers
            // failing abort the phase.
            if (measured.get() == 0 || failed.get() == 4) {
                throw new IOException("measurement unavailable");
            }
            return measured.get() * 8.0
                    / Math.max(1, SystemClock.elapsedRealtime() - started) / 1_000.0;
        } finally {
            // Interrupts workers still running after a timeout or exception.
            executor.shutdownNow();
        }
    }

    /** Starts the latency, download, and upload pass on a background thread. */
    public void start() {
        Thread worker = new Thread(new Runnable() {
            public void run() {
                try {
                    // The first VPN network found wins, and vpn records it for check.
                    for (Network candidate : cm.getAllNetworks()) {
                        NetworkCapabilities capabilities =
                                cm.getNetworkCapabilities(candidate);
                        if (capabilities != null
                                && capabilities.hasTransport(
                                        NetworkCapabilities.TRANSPORT_VPN)) {
                            network = candidate;
                            vpn = true;
                            break;
                        }
                    }
                    // Without a VPN the active network is used and vpn stays false.
                    if (network == null) network = cm.getActiveNetwork();
                    if (network == null) throw new IOException("offline");
                    emit("latency", 0);
                    ping();
                    emit("download", 0);
                    down = bandwidth(false);
                    emit("upload", 0);
                    up = bandwidth(true);
                    emit("done", down);
                } catch (Exception error) {
                    emit("error", 0);
                } finally {
                    // Drops leftover connections after success and failure alike.
                    closeRequests();
                }
            }
        }, "speed-measurement");
        worker.setDaemon(true);
        worker.start();
    }
}
