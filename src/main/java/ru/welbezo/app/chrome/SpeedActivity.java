/*
 * Runs a connection speed test and shows its latency, download and upload results, with the live
 * value on a half-circle gauge. Only one SpeedTest is kept at a time. start, stop and onDestroy
 * each bump mGeneration, and a result is applied only if its captured generation still matches and
 * the activity is not finishing. render keeps the latest result and updates the texts and gauge.
 * It also reads the phase string to set the status line and end the run on done or error. layout
 * rebuilds every view, so a configuration change restores the screen from mLast and mStopped.
 */
package ru.welbezo.app.chrome;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Locale;

import ru.welbezo.app.ui.ThemePalette;

/** Connection speed test screen: latency, download and upload, with a half-circle gauge. */
public final class SpeedActivity extends Activity {

    /**
     * Replaced by each start and cancelled by stop and onDestroy.
     */
    private SpeedTest mTest;
    /**
     * Set by stop and cleared by start; render and onConfigurationChanged use it to keep showing
     * the stopped state.
     */
    private boolean mStopped;
    private Gauge mGauge;
    private TextView mDown;
    private TextView mUp;
    private TextView mPing;
    private TextView mPhase;
    private TextView mAction;
    /**
     * Latest result of the current run, re-rendered after layout rebuilds the views; start resets
     * it to null.
     */
    private SpeedTest.Result mLast;
    /**
     * Decides whether the action button stops or starts a test; stop and a done or error phase
     * clear it.
     */
    private boolean mRunning;
    /**
     * Each test's callback captures this value, so bumping it silences every older test.
     */
    private int mGeneration;

    @Override public void onCreate(Bundle state) {
        super.onCreate(state);

        getWindow().setStatusBarColor(ThemePalette.background());
        getWindow().setNavigationBarColor(ThemePalette.background());
        // A light theme asks for the light status and navigation bar flags; 0 clears them for the
        // dark theme.
        getWindow().getDecorView().setSystemUiVisibility(ThemePalette.light
                ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR : 0);
        layout();
        // layout must come first, because start writes to the views it creates.
        start();
    }

    @Override public void onConfigurationChanged(Configuration config) {
        // layout() replaces the whole content view, so the last result is re-rendered to restore
        // the values and phase text; a test stopped before any result shows its stopped state again.
        super.onConfigurationChanged(config); layout(); if (mLast != null) render(mLast); else if (mStopped) stop();
    }

    private TextView text(String value, int sp, int color) {
        TextView view = new TextView(this); view.setText(value); view.setTextSize(sp); view.setTextColor(color);
        view.setFontFeatureSettings("tnum"); view.setGravity(Gravity.CENTER); view.setIncludeFontPadding(false);
        // The font is looked up by name at runtime; 0 means the resource is absent, and the
        // default typeface is kept.
        int inter = getResources().getIdentifier("inter_variable", "font", getPackageName());
        if (inter != 0) view.setTypeface(getResources().getFont(inter)); return view;
    }

    private GradientDrawable card(int color, int radiusDp) {
        GradientDrawable d = new GradientDrawable(); d.setColor(color); d.setCornerRadius(dp(radiusDp)); return d;
    }

    private void gap(LinearLayout parent, int dpValue) {
        // A 1 px wide view whose height is the requested gap in dp.
        parent.addView(new View(this), new LinearLayout.LayoutParams(1, dp(dpValue)));
    }

    private void layout() {
        ScrollView scroll = new ScrollView(this); scroll.setFillViewport(true); scroll.setBackgroundColor(ThemePalette.background());
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, here and in the layout params below.
        FrameLayout surface = new FrameLayout(this); scroll.addView(surface, new FrameLayout.LayoutParams(-1,-2));
        LinearLayout root = new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL); root.setGravity(Gravity.CENTER_HORIZONTAL);
        // Content is capped at 620 dp and centred on wide screens.
        int width = Math.min(getResources().getDisplayMetrics().widthPixels, dp(620));
        surface.addView(root, new FrameLayout.LayoutParams(width,-2,Gravity.CENTER_HORIZONTAL));
        root.setPadding(dp(22),dp(12),dp(22),dp(28));

        LinearLayout bar = new LinearLayout(this); bar.setGravity(Gravity.CENTER_VERTICAL);
        SpeedIcon back = new SpeedIcon(this, true); back.setContentDescription(t("Назад","Back"));
        back.setOnClickListener(v -> finish()); bar.addView(back, new LinearLayout.LayoutParams(dp(48),dp(48)));
        TextView title = text(t("Проверка соединения","Connection test"),22,ThemePalette.text()); title.setGravity(Gravity.CENTER);
        bar.addView(title, new LinearLayout.LayoutParams(0,dp(56),1));
        // An empty 48 dp view mirrors the back button so the title stays centred.
        bar.addView(new View(this),new LinearLayout.LayoutParams(dp(48),1)); root.addView(bar,new LinearLayout.LayoutParams(-1,-2));
        gap(root,8);

        mGauge = new Gauge();
        // The smallest of 420 dp, 96% of the content width minus the 44 dp of side padding, and
        // 46% of screen height; at density 3 with 1080 × 2400 px that is min(1260, 910, 1104) =
        // 910 px.
        int gaugeHeight = Math.min(Math.min(dp(420), (int) ((width - dp(44)) * 0.96f)),
                (int) (getResources().getDisplayMetrics().heightPixels * 0.46f));
        root.addView(mGauge,new LinearLayout.LayoutParams(-1,gaugeHeight));
        // A polite live region lets screen readers announce each phase change.
        mPhase = text(t("Измеряем задержку…","Measuring latency…"),17,ThemePalette.accent()); mPhase.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        root.addView(mPhase,new LinearLayout.LayoutParams(-1,-2)); gap(root,16);

        LinearLayout metrics = new LinearLayout(this); metrics.setPadding(dp(10),dp(10),dp(10),dp(10));
        metrics.setBackground(card(ThemePalette.surface(),22));
        mDown = metric(metrics,t("↓ Загрузка","↓ Download"),t("Мбит/с","Mbps"));
        mUp = metric(metrics,t("↑ Отдача","↑ Upload"),t("Мбит/с","Mbps"));
        mPing = metric(metrics,t("Задержка","Latency"),t("мс","ms"));
        root.addView(metrics,new LinearLayout.LayoutParams(-1,-2)); gap(root,18);

        mAction = text(t("Остановить","Stop"),16,ThemePalette.onAccent());
        mAction.setBackground(card(ThemePalette.accent(),18)); mAction.setClickable(true);
        mAction.setOnClickListener(v -> { if (mRunning) stop(); else start(); });
        root.addView(mAction,new LinearLayout.LayoutParams(-1,dp(54)));

        setContentView(scroll);
        // The fade-in runs on every layout, including rebuilds after a configuration change, but
        // only when animators are enabled.
        if (ValueAnimator.areAnimatorsEnabled()) {
            root.setAlpha(.2f); root.setTranslationY(dp(12));
            root.animate().alpha(1).translationY(0).setDuration(360).start();
        }
    }

    private TextView metric(LinearLayout parent, String label, String unit) {
        LinearLayout column = new LinearLayout(this); column.setOrientation(LinearLayout.VERTICAL); column.setGravity(Gravity.CENTER);
        column.addView(text(label,12,ThemePalette.secondaryText())); gap(column,6);
        TextView value = text("—",23,ThemePalette.text()); column.addView(value); gap(column,3);
        column.addView(text(unit,12,ThemePalette.secondaryText()));
        parent.addView(column,new LinearLayout.LayoutParams(0,-2,1)); return value;
    }

    private String number(double value) {
        // A negative value shows the same dash as a field with no result yet.
        if (value < 0) return "—";
        // 100 or more drops decimals, and anything below keeps one, so 250.4 gives "250" and 93.47
        // gives "93.5", or "93,5" in the Russian locale.
        return String.format(en() ? Locale.US : new Locale("ru"),
                value >= 100 ? "%.0f" : "%.1f", value);
    }

    private void start() {
        // The previous test is cancelled and the new generation is captured before anything else
        // changes.
        if (mTest != null) mTest.cancel(); mRunning = true; mStopped = false; mLast = null; final int generation = ++mGeneration;
        mDown.setText("—"); mUp.setText("—"); mPing.setText("—"); mAction.setText(t("Остановить","Stop"));
        mPhase.setText(t("Измеряем задержку…","Measuring latency…"));
        // Results are moved to the UI thread and dropped if a later start, stop or onDestroy has
        // bumped the generation.
        mTest = new SpeedTest(this, result -> runOnUiThread(() -> {
            if (generation == mGeneration && !isFinishing()) render(result);
        })); mTest.start();
    }

    private void stop() {
        // Bumping first ignores results that are already queued on the UI thread.
        mGeneration++;
        if (mTest != null) mTest.cancel(); mRunning = false; mStopped = true;
        mPhase.setText(t("Измерение остановлено","Measurement stopped"));
        mAction.setText(t("Повторить измерение","Test again"));
        // The gauge eases back to zero; the metric texts keep their last values.
        mGauge.value(0);
    }

    @Override protected void onStop() {
        if (mRunning) stop();
        super.onStop();
    }

    /**
     * Cancels without touching views; the bump drops any result still in flight.
     */
    @Override protected void onDestroy() { mGeneration++; if (mTest != null) mTest.cancel(); super.onDestroy(); }

    private void render(SpeedTest.Result result) {
        mLast = result; mDown.setText(number(result.down)); mUp.setText(number(result.up));
        // The gauge follows the live reading, not the final figures.
        mPing.setText(number(result.latency)); mGauge.value(result.live);
        // An unrecognised phase leaves the status text as it was.
        if ("download".equals(result.phase)) mPhase.setText(t("Измеряем загрузку…","Measuring download…"));
        else if ("upload".equals(result.phase)) mPhase.setText(t("Измеряем отдачу…","Measuring upload…"));
        else if ("done".equals(result.phase)) {
            mRunning = false;
            mPhase.setText(t("Измерение завершено","Measurement complete"));
            mAction.setText(t("Повторить измерение","Test again"));
        } else if ("error".equals(result.phase)) {
            mRunning = false;
            mPhase.setText(t("Не удалось завершить тест. Проверьте соединение и повторите.","Could not finish the test. Check your connection and try again."));
            mAction.setText(t("Повторить измерение","Test again"));
        }
        // The stopped state wins over any phase, e.g. when a configuration change re-renders mLast
        // after stop.
        if (mStopped) {
            mRunning = false;
            mPhase.setText(t("Измерение остановлено","Measurement stopped"));
            mAction.setText(t("Повторить измерение","Test again"));
        }
    }

    private boolean en() {
        // English is used only when the first locale's language is "en"; every other language gets
        // the Russian strings.
        return "en".equals(getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    private String t(String ru, String en) { return en() ? en : ru; }

    /**
     * Pixels are rounded to the nearest whole pixel.
     */
    private int dp(float value) { return Math.round(value * getResources().getDisplayMetrics().density); }

    final class Gauge extends View {
        final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        final RectF mArc = new RectF();
        /**
         * Latest value clamped to 0 or more; mShown is the eased value actually drawn, and mFrame
         * is the last frame time, 0 before the first frame.
         */
        float mTarget;
        float mShown;
        long mFrame;

        Gauge() { super(SpeedActivity.this); setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES); }

        void value(double value) {
            mTarget = (float) Math.max(0, value);
            // The description uses the unclamped value, so a negative value is read out as the
            // dash.
            setContentDescription(number(value) + t(" мегабит в секунду"," megabits per second")); invalidate();
        }

        @Override protected void onDraw(Canvas canvas) {
            long now = SystemClock.elapsedRealtime();
            // dt is in ms: 16 on the first frame and at most 64 after a stall.
            float dt = mFrame == 0 ? 16f : Math.min(64, now - mFrame); mFrame = now;
            // Exponential easing with a 170 ms time constant; a 16 ms frame closes about 9% of the
            // remaining gap, and with animators off the value jumps to the target.
            mShown = ValueAnimator.areAnimatorsEnabled()
                    ? mShown + (mTarget - mShown) * (1 - (float) Math.exp(-dt / 170f)) : mTarget;
            // The radius fits 48% of the width or 78% of the height, and the centre sits r + 8 dp
            // down so the upper half circle stays in view.
            float cx = getWidth() / 2f, r = Math.min(getWidth() * .48f, getHeight() * .78f), cy = r + dp(8);
            mArc.set(cx - r, cy - r, cx + r, cy + r);
            mPaint.setStyle(Paint.Style.STROKE); mPaint.setStrokeCap(Paint.Cap.ROUND); mPaint.setStrokeWidth(dp(13));
            mPaint.setColor(ThemePalette.light ? 0xffded7cc : ThemePalette.argb(0xff3b3c3f));
            // Starting at 180° and sweeping 180° clockwise draws the upper half, from left to
            // right.
            canvas.drawArc(mArc,180,180,false,mPaint);
            // Logarithmic scale: 0..1000 Mbps over the half circle.
            float sweep = (float) Math.min(1, Math.log10(mShown + 1) / 3);
            mPaint.setColor(ThemePalette.accent());
            if (sweep > .001f) canvas.drawArc(mArc,180,180*sweep,false,mPaint);
            // Angles run from π to 2π, where a negative sine puts the needle above the centre.
            double angle = Math.PI + Math.PI*sweep;
            mPaint.setStrokeWidth(dp(3));
            canvas.drawLine(cx+(float)Math.cos(angle)*r*.48f,cy+(float)Math.sin(angle)*r*.48f,cx+(float)Math.cos(angle)*r*.81f,cy+(float)Math.sin(angle)*r*.81f,mPaint);
            mPaint.setStrokeWidth(dp(1)); mPaint.setStrokeCap(Paint.Cap.BUTT);
            // Draws 21 ticks 9° apart; every fifth tick starts 29 dp inside the rim instead of 23
            // dp, and each ends 18 dp inside.
            for (int i=0;i<=20;i++) {
                double a = Math.PI + Math.PI*i/20;
                float outer=r-dp(i%5==0?29:23), inner=r-dp(18);
                mPaint.setColor(ThemePalette.secondaryText());
                canvas.drawLine(cx+(float)Math.cos(a)*outer,cy+(float)Math.sin(a)*outer,cx+(float)Math.cos(a)*inner,cy+(float)Math.sin(a)*inner,mPaint);
            }
            mPaint.setStyle(Paint.Style.FILL); mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTypeface(Typeface.create("sans-serif-light",Typeface.NORMAL)); mPaint.setTextSize(Math.min(dp(62),getWidth()*.17f)); mPaint.setColor(ThemePalette.text());
            canvas.drawText(number(mShown),cx,cy-dp(19),mPaint);
            mPaint.setTypeface(Typeface.create("sans-serif",Typeface.NORMAL)); mPaint.setTextSize(dp(14)); mPaint.setColor(ThemePalette.secondaryText());
            canvas.drawText(t("Мбит/с","Mbps"),cx,cy+dp(12),mPaint);
            mPaint.setTextSize(dp(11)); canvas.drawText("0",cx-r,cy+dp(24),mPaint); canvas.drawText("1000",cx+r,cy+dp(24),mPaint);
            // Redraws continue only while the shown value is more than 0.03 from the target; with
            // animators off they are equal and drawing stops.
            if (Math.abs(mTarget - mShown) > .03f) postInvalidateOnAnimation();
        }
    }
}
