/*
 * Draws a still or falling field of digit columns as a background view that takes no clicks, focus
 * or accessibility. Each size change rebuilds the per-column head positions, speeds and cell
 * digits. onDraw moves the heads by the time since the last frame. It paints either a moving trail
 * per column or the whole grid faded by distance. While the window is visible, a watcher polls the
 * tunnel state and the animator setting, and passes the result to setRunning. setRunning starts or
 * stops a frame tick that keeps invalidating the view.
 */
package ru.welbezo.app.chrome;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;

import java.util.Random;

import ru.welbezo.app.ui.ThemePalette;
import ru.welbezo.app.vpn.VpnRuntime;

/**
 * Background rain of falling digits. The columns fall, each with a bright head and a fading
 * trail, only while the VPN tunnel looks connected and animations are enabled; otherwise the
 * whole digit field is drawn still, faded out radially around a point above the centre.
 */
public final class MatrixRain extends View {

    static final int ASH = -7697782;
    static final int HEAD = -11608;
    static final int ORANGE = -749496;
    /** Length of a falling column's visible trail, in cells. */
    static final int TRAIL = 14;
    /** How often the tunnel state is polled while the view is visible. */
    static final long WATCH_MS = 400L;

    private static final String[] DIGITS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};

    private boolean mCoached;

    // Falling columns: [head] positions in rows, [speed] in cells/sec, and the digit each
    // cell shows (contents change sparsely, not on every frame).
    private float[] mHead = new float[0];
    private float[] mSpeed = new float[0];
    private char[][] mCells = new char[0][];

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random mRng = new Random();

    /**
     * Read by onDraw and both runnables; changed only through setRunning.
     */
    private boolean mRunning;
    /**
     * Elapsed-realtime ms of the previous frame; 0 means no previous frame, so the next frame
     * moves nothing instead of jumping.
     */
    private long mLast;
    /**
     * Row height in pixels; it also sets the column spacing and the text size.
     */
    private final float mCell;

    private final Runnable mTick = new Runnable() {
        @Override public void run() {
            // A tick already queued when running turns off ends the loop here instead of
            // reposting.
            if (!mRunning) return;
            invalidate();
            postOnAnimation(this);
        }
    };

    private final Runnable mWatch = new Runnable() {
        @Override public void run() {
            boolean wanted = tunnelUp() && ValueAnimator.areAnimatorsEnabled();
            if (wanted != mRunning) {
                setRunning(wanted);
                invalidate();
            }
            // Reposts itself on every run; only the visibility and detach handlers remove it.
            postDelayed(this, WATCH_MS);
        }
    };

    public MatrixRain(Context context) {
        super(context);

        mCell = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13,
                context.getResources().getDisplayMetrics());
        mPaint.setTypeface(Typeface.MONOSPACE);
        mPaint.setTextSize(mCell * 0.86f);
        mPaint.setTextAlign(Paint.Align.CENTER);
        setClickable(false);
        setFocusable(false);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        // The field draws at full opacity.
        setAlpha(1f);
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Columns sit 1.35 cells apart: width 1080 px with a 39 px cell gives 1080 / 52.65 = 20
        // columns; the minimum of 1 keeps the arrays non-empty at zero width.
        int columns = Math.max(1, (int) (w / (mCell * 1.35f)));
        // Rows run TRAIL past the bottom so a head can keep falling until its trail has cleared
        // the screen, e.g. 2000 / 39 = 51 plus 14 = 65 rows.
        int rows = Math.max(1, (int) (h / mCell) + TRAIL);
        mHead = new float[columns];
        mSpeed = new float[columns];
        mCells = new char[columns][rows];
        for (int i = 0; i < columns; i++) {
            mHead[i] = mRng.nextInt(rows);
            // Speed is uniform in [5, 14) cells per second.
            mSpeed[i] = mRng.nextFloat() * 9f + 5f;
            for (int j = 0; j < rows; j++) mCells[i][j] = digit();
        }
    }

    private char digit() {
        // Cells hold the chars '0' to '9'; onDraw subtracts '0' to index DIGITS.
        return (char) (mRng.nextInt(10) + '0');
    }

    @Override protected void onDraw(Canvas canvas) {
        boolean running = mRunning;
        long now = SystemClock.elapsedRealtime();
        // dt is in seconds and capped at 0.2, so after a stall a 14 cells/sec column moves at most
        // 2.8 cells; it is 0 when still or on the first frame after setRunning.
        float dt = running && mLast != 0L ? Math.min((now - mLast) / 1000f, 0.2f) : 0f;
        mLast = now;
        float cx = getWidth() / 2f;
        float cy = getHeight() * 0.38f;
        float radius = Math.min(getWidth(), getHeight()) * 0.7f;
        // Columns are spread evenly over the width, each centred at (i + 0.5) * step.
        float step = (float) getWidth() / Math.max(mHead.length, 1);
        for (int i = 0; i < mHead.length; i++) {
            int rows = mCells[i].length;
            if (running) {
                mHead[i] += mSpeed[i] * dt;
                // Once the whole trail has left the column, respawn above the top.
                if (mHead[i] - TRAIL > rows) {
                    // The column restarts 0 to rows/2 cells above the top (0 to -32 for 65 rows),
                    // which delays its return by a random amount.
                    mHead[i] = -mRng.nextInt(rows / 2 + 1);
                    mSpeed[i] = mRng.nextFloat() * 9f + 5f;
                }
                // One frame in eight, on average, rewrites one random cell of the column.
                if (mRng.nextInt(8) == 0) mCells[i][mRng.nextInt(rows)] = digit();
            }
            int head = (int) mHead[i];
            float x = (i + 0.5f) * step;
            // Running draws the head and the TRAIL - 1 rows above it; still draws every row from
            // the top.
            int count = running ? TRAIL : rows;
            for (int k = 0; k < count; k++) {
                int row = running ? head - k : k;
                if (row < 0 || row >= rows) continue;
                // The baseline of a row is at (row + 1) cells; the extra TRAIL rows below the
                // screen are skipped.
                float y = (row + 1) * mCell;
                if (y > getHeight() + mCell) continue;
                float weight;
                if (running) {
                    weight = 1f;
                } else {
                    // Still field: fade out with distance from the focus point.
                    float d = (float) Math.hypot(x - cx, y - cy) / radius;
                    if (d >= 1f) {
                        weight = 0f;
                    } else {
                        float f = 1f - d * d;
                        // Weight is (1 - d²)², e.g. d = 0.5 gives 0.75² = 0.5625.
                        weight = f * f;
                    }
                }
                if (weight <= 0.01f) continue;
                if (running) {
                    // The head gets 95; trail cells fall off linearly from 72, e.g. k = 7 gives 36
                    // and k = 13 gives about 5.
                    float alpha = k == 0 ? 95f : (1f - k / (float) TRAIL) * 72f;
                    mPaint.setColor(ThemePalette.light ? (k == 0 ? -7973319 : -6662099)
                            : (k == 0 ? ThemePalette.argb(HEAD) : ThemePalette.argb(ORANGE)));
                    mPaint.setAlpha((int) (alpha * weight));
                } else {
                    mPaint.setColor(ThemePalette.argb(ASH));
                    // Still cells use 58 in the light theme or 34 otherwise, times the weight,
                    // e.g. 34 * 0.5625 = 19.
                    mPaint.setAlpha((int) ((ThemePalette.light ? 58f : 34f) * weight));
                }
                canvas.drawText(DIGITS[mCells[i][row] - '0'], x, y, mPaint);
            }
        }
    }

    private boolean tunnelUp() {
        return VpnRuntime.INSTANCE.looksConnected(getContext());
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Clearing first keeps repeated visibility callbacks from stacking several watchers.
        removeCallbacks(mWatch);
        if (visibility == VISIBLE) {
            invalidate();
            // The state is applied at once rather than waiting up to WATCH_MS for the first poll.
            setRunning(tunnelUp() && ValueAnimator.areAnimatorsEnabled());
            postDelayed(mWatch, WATCH_MS);
        } else {
            setRunning(false);
        }
    }

    @Override protected void onDetachedFromWindow() {
        removeCallbacks(mWatch);
        setRunning(false);
        super.onDetachedFromWindow();
    }

    private void setRunning(boolean running) {
        // An unchanged state returns early, so repeated polls neither reset mLast nor post a
        // second tick.
        if (running == mRunning) return;
        mRunning = running;
        removeCallbacks(mTick);
        mLast = 0L;
        if (running) post(mTick);
    }
}
