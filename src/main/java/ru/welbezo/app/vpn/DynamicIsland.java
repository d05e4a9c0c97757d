package ru.welbezo.app.vpn;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.welbezo.app.ui.ThemePalette;

/**
 * The island overlay: a pill in a top-centred overlay window that springs
 * open into a card with the connect toggle. It shows only while none of the
 * app's activities is started, and every overlay call is best-effort.
 */
public final class DynamicIsland {
    static final String PREFS = "dubna_island";
    static final String KEY_ENABLED = "enabled";

    /** Window type used while the accessibility window manager is available. */
    @android.annotation.SuppressLint("InlinedApi")
    static final int TYPE_ACCESSIBILITY_OVERLAY =
            android.view.WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;

    /** Window type for a plain overlay drawn with the overlay permission. */
    @android.annotation.SuppressLint("InlinedApi")
    static final int TYPE_APPLICATION_OVERLAY =
            android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

    /** True when the island can render above the status bar. */
    public static boolean aboveStatusBar() {
        // Available only while the accessibility access object exists.
        return DynamicIslandAccess.instance != null;
    }

    /** The window type for {@link #aboveStatusBar()}, the plain overlay otherwise. */
    public static int windowType() {
        return aboveStatusBar()
                ? TYPE_ACCESSIBILITY_OVERLAY : TYPE_APPLICATION_OVERLAY;
    }

    /**
     * The accessibility window manager when it is available, otherwise the
     * given one. The island must be added through this one.
     */
    public static WindowManager windowManager(WindowManager fallback) {
        DynamicIslandAccess a = DynamicIslandAccess.instance;
        return a != null ? a.windows() : fallback;
    }

    /** Re-adds the live island with the window type the current mode needs. */
    static void rehost() {
        MAIN.post(new Runnable() { @Override public void run() {
            Island c = current;
            if (c == null || c.root.getParent() == null) return;
            ViewGroup.LayoutParams raw = c.root.getLayoutParams();
            if (!(raw instanceof WindowManager.LayoutParams)) return;
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom((WindowManager.LayoutParams) raw);
            lp.type = windowType();
            // The previous window's token is cleared so the re-add is not bound to it.
            lp.token = null;
            WindowManager wm = (WindowManager) c.service.getSystemService(Context.WINDOW_SERVICE);
            try {
                wm.removeViewImmediate(c.root);
                windowManager(wm).addView(c.root, lp);
                // The removal ran the detach listener, which forgot the island and dropped the end
                // of a ready state; the re-added island takes both back.
                current = c;
                if (c.readyOn) MAIN.postDelayed(c.readyEnd, java.lang.Math.max(0L, readyUntil - SystemClock.uptimeMillis()));
                // Visibility is re-applied without animation, since the view was just re-added.
                c.setHidden(started > 0, false);
            } catch (RuntimeException ignored) { }
        }});
    }

    private DynamicIsland() {}

    public static boolean isEnabled(Context context) {
        // The island is on by default until the user turns it off.
        return prefs(context).getBoolean(KEY_ENABLED, true);
    }

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setEnabled(Context context, boolean enabled) {
        Context app = context.getApplicationContext();
        prefs(app).edit().putBoolean(KEY_ENABLED, enabled).apply();
        android.content.Intent service = new android.content.Intent(app, IslandOverlayService.class);
        if (!enabled) {
            // Clearing these flags also makes a pending grant check bail out and drops a queued
            // ready animation.
            pendingReady = false;
            readyUntil = 0L;
            awaitingGrant = false;
            app.stopService(service);
            return;
        }
        // The ready animation plays when the overlay comes up, either here through startOverlay or
        // in attach() if the island is built later.
        pendingReady = true;
        if (Settings.canDrawOverlays(app)) {
            startOverlay(app);
            return;
        }
        // Without the overlay permission nothing is started; the user is
        // sent to the permission screen and the grant is checked on return.
        app.stopService(service);
        android.content.Intent grant = new android.content.Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                android.net.Uri.parse("package:" + app.getPackageName()));
        grant.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            app.startActivity(grant);
            // Set only once the settings screen actually opened; shown() treats this waiting state
            // as on.
            awaitingGrant = true;
        } catch (RuntimeException e) {
            // The permission screen could not be opened: turn the island off.
            pendingReady = false;
            prefs(app).edit().putBoolean(KEY_ENABLED, false).apply();
            notifyChanged();
        }
    }

    /**
     * True while the overlay is wanted and either permitted or waiting for
     * the permission to be granted.
     */
    public static boolean shown(Context context) {
        // While waiting for the grant, the island counts as shown so the toggle stays on.
        return isEnabled(context) && (awaitingGrant || Settings.canDrawOverlays(context));
    }

    /**
     * Forgets the island and cancels every callback and animation it has
     * posted.
     */
    public static void detach() {
        Island c = current;
        // current is cleared first so guarded callbacks, such as readyEnd's check against current,
        // bail out if they still run.
        current = null;
        if (c != null) {
            MAIN.removeCallbacks(c.hold);
            MAIN.removeCallbacks(c.idle);
            MAIN.removeCallbacks(c.readyEnd);
            if (c.animator != null) c.animator.cancel();
            if (c.readyAnimator != null) c.readyAnimator.cancel();
            if (c.readyCheck != null) c.readyCheck.stop();
            c.root.animate().cancel();
        }
    }

    public static android.app.Notification decorate(Context context, android.app.Notification n) {
        try {
            // The cropped icon is cached statically, so the bitmap is decoded once per process.
            if (bigAcorn == null) {
                int id = context.getResources().getIdentifier(
                        "ic_launcher_foreground", "mipmap", context.getPackageName());
                android.graphics.Bitmap whole = android.graphics.BitmapFactory.decodeResource(
                        context.getResources(), id);
                if (whole != null) {
                    // A square of 0.56 of the shorter side is cropped. Example: a 432 px image
                    // gives side 242 at offset 95.
                    int side = java.lang.Math.round(java.lang.Math.min(
                            whole.getWidth(), whole.getHeight()) * 0.56f);
                    // Crop the centre of the launcher foreground.
                    bigAcorn = android.graphics.Bitmap.createBitmap(whole,
                            (whole.getWidth() - side) / 2,
                            (whole.getHeight() - side) / 2, side, side);
                }
            }
            if (bigAcorn != null) {
                // The expanded notification's large icon.
                n.extras.putParcelable(android.app.Notification.EXTRA_LARGE_ICON,
                        android.graphics.drawable.Icon.createWithBitmap(bigAcorn));
            }
            // Accent colour of the notification.
            n.color = ORANGE;
        } catch (RuntimeException ignored) { }
        return n;
    }

    static final long HOLD_MS = 320L, READY_MS = 3800L, IDLE_COLLAPSE_MS = 6000L;
    static final int ORANGE = 0xFFF49048;
    static final int GREEN = 0xFF34C759;
    static final int ISLAND_BLACK = 0xFF000000;
    private static final android.os.Handler MAIN =
            new android.os.Handler(android.os.Looper.getMainLooper());
    /** The cropped launcher foreground used as the notification's large icon. */
    private static Bitmap bigAcorn;
    /** The active island, so state changes can reach its pill. */
    private static Island current;
    private static String lastDetail = "";
    private static boolean lastConnected;
    /** Number of our started activities; the island hides while it is above
     *  zero. Counted, not flagged, so switching between two activities
     *  cannot momentarily show it. */
    private static int started;
    private static boolean watching;
    /**
     * Weak keys let an activity that is garbage-collected drop out of the count instead of keeping
     * the island hidden.
     */
    private static final java.util.Set<android.app.Activity> foreground =
            java.util.Collections.newSetFromMap(new java.util.WeakHashMap<android.app.Activity, Boolean>());
    /** Posted on the main thread whenever the island's state may have changed. */
    public static volatile Runnable changed;
    /** Show the ready animation once the overlay comes up. */
    private static boolean pendingReady;
    /** Uptime until which the ready animation keeps the island visible. */
    private static long readyUntil;

    public static boolean isConnected() { return lastConnected; }
    /** Set while the overlay-permission screen has been opened for the user. */
    private static boolean awaitingGrant;
    private static Runnable grantCheck;

    /** Starts the island if the setting allows and the overlay grant is
     *  present. Called whenever our UI becomes visible, so granting the
     *  permission takes effect without revisiting the toggle. */
    public static void host(android.app.Activity activity) {
        DynamicIsland.watchForeground(activity);
        // The calling activity may have started before the lifecycle callbacks were registered
        // just above, so it is counted here directly.
        foreground.add(activity);
        started = foreground.size();
        resumeEnabled(activity);
    }

    /** Starts the overlay when enabled and permitted; after a permission
     *  request, re-checks the grant shortly after the user returns. */
    static void resumeEnabled(Context ctx) {
        // Right after returning from settings the grant may read as missing. One check runs after
        // 700 ms, and earlier pending checks are removed so repeated resumes do not stack them.
        if (awaitingGrant && !Settings.canDrawOverlays(ctx)) {
            // The grant may not be visible yet right after returning from
            // the settings screen, so check again a little later.
            final Context app = ctx.getApplicationContext();
            MAIN.removeCallbacks(grantCheck);
            grantCheck = new Runnable() { @Override public void run() {
                // The wait may have ended meanwhile, either because the island was disabled or
                // because a later resume saw the grant. The check then does nothing.
                if (!awaitingGrant) return;
                awaitingGrant = false;
                if (Settings.canDrawOverlays(app)) startOverlay(app);
                else {
                    pendingReady = false;
                    // The grant is still missing after the wait: the setting is turned off so the
                    // toggle does not stay on with no overlay.
                    prefs(app).edit().putBoolean(KEY_ENABLED, false).apply();
                }
                notifyChanged();
            }};
            MAIN.postDelayed(grantCheck, 700L);
            return;
        }
        awaitingGrant = false;
        if (isEnabled(ctx) && Settings.canDrawOverlays(ctx)) startOverlay(ctx);
        notifyChanged();
    }

    private static void startOverlay(Context app) {
        try {
            app.startService(new android.content.Intent(app, IslandOverlayService.class));
        } catch (RuntimeException ignored) { return; }
        // If the island already exists, the ready state shows at once; otherwise attach() picks up
        // pendingReady.
        if (pendingReady && current != null) current.showReady();
    }

    static void notifyChanged() {
        // The volatile field is read once so a concurrent change cannot null it between the check
        // and the post.
        Runnable r = changed;
        if (r != null) MAIN.post(r);
    }

    /**
     * Watches the app entering and leaving the foreground. One application
     * callback covers every activity, registered once per process.
     */
    static void watchForeground(Context context) {
        // The callbacks are registered only once per process.
        if (watching) return;
        watching = true;
        ((android.app.Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(
                new android.app.Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityStarted(android.app.Activity a) {
                foreground.add(a); changed();
            }
            @Override public void onActivityStopped(android.app.Activity a) {
                foreground.remove(a); changed();
            }
            @Override public void onActivityResumed(android.app.Activity a) {
                // Every resume re-checks enablement and permission, so a grant made in settings
                // takes effect.
                resumeEnabled(a);
            }
            @Override public void onActivitySaveInstanceState(android.app.Activity a, Bundle b) { }
            @Override public void onActivityDestroyed(android.app.Activity a) {
                foreground.remove(a); changed();
            }
            @Override public void onActivityCreated(android.app.Activity a, Bundle b) { }
            @Override public void onActivityPaused(android.app.Activity a) { }
            void changed() {
                started = foreground.size();
                Island c = current;
                if (c != null) c.setHidden(started > 0, true);
            }
        });
    }

    /**
     * Builds the island around the given pill view for the overlay service
     * and returns the view to add to the window.
     */
    public static View attach(Service service, View pill, View.OnClickListener toggle) {
        Island island = new Island(service, pill, toggle);
        // current is set before the first update and hide so they reach this island.
        current = island;
        island.update(lastConnected, lastDetail);
        watchForeground(service);
        // The first visibility is set without animation.
        island.setHidden(started > 0, false);
        if (pendingReady) {
            // Posted to the root so it runs once the view is attached; current is re-checked in
            // case the island was detached before then.
            island.root.post(new Runnable() { @Override public void run() {
                if (current != null) current.showReady();
            }});
        }
        return island.root;
    }

    /**
     * Reflects the current VPN state; the redraw is posted to the main
     * thread.
     */
    public static void render(final boolean connected, String detail) {
        lastConnected = connected;
        // These values are cached so an island attached later starts from the last state; null
        // becomes "".
        lastDetail = detail == null ? "" : detail;
        final Island i = current;
        if (i == null) return;
        MAIN.post(new Runnable() { @Override public void run() {
            i.update(connected, lastDetail);
        }});
    }

    /** The top safe inset of the display cutout, in px. */
    static int contentTop(View anchor) {
        if (anchor != null) {
            android.view.WindowInsets wi = anchor.getRootWindowInsets();
            if (wi != null) {
                android.view.DisplayCutout cut = wi.getDisplayCutout();
                // Only a positive safe inset counts; otherwise 0 is returned.
                if (cut != null && cut.getSafeInsetTop() > 0) return cut.getSafeInsetTop();
            }
        }
        return 0;
    }

    /**
     * The width of the front-camera cutout under the screen's centre, which
     * the island's content must clear; 0 when there is none.
     */
    static int cameraGap(View anchor) {
        Rect hole = cameraRect(anchor);
        return hole == null ? 0 : hole.width();
    }

    /**
     * The top cutout rectangle spanning the screen's horizontal centre;
     * null when unknown or absent.
     */
    static Rect cameraRect(View anchor) {
        if (anchor == null) return null;
        // Prefer the display's cutout; fall back to the window insets.
        android.view.DisplayCutout cut = null;
        // Display.getCutout() exists from API 29.
        if (Build.VERSION.SDK_INT >= 29) {
            WindowManager wm = (WindowManager) anchor.getContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) cut = wm.getDefaultDisplay().getCutout();
        }
        if (cut == null) {
            android.view.WindowInsets wi = anchor.getRootWindowInsets();
            if (wi != null) cut = wi.getDisplayCutout();
        }
        if (cut == null) return null;
        // On a phone with several cutouts, take the one under the centre.
        int cx = anchor.getResources().getDisplayMetrics().widthPixels / 2;
        for (Rect r : cut.getBoundingRects()) {
            // Only a rectangle touching the top edge and straddling the centre column counts.
            if (r.top <= 0 && r.left < cx && r.right > cx) return r;
        }
        return null;
    }

    /** Height of the status bar in px, 28dp when the system does not say. */
    static int statusBarHeight(Context ctx) {
        int id = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // When the system dimen is not found, 28dp is used.
        return id > 0 ? ctx.getResources().getDimensionPixelSize(id) : (int) dp(ctx, 28);
    }

    static float dp(Context context, float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, context.getResources().getDisplayMetrics());
    }

    /** Step response of an underdamped spring; t is in seconds. */
    static float spring(float t) {
        // With these constants the curve is 1 - e^(-ζωt)(cos ωd·t + ζω/ωd·sin ωd·t) for ω = 12
        // rad/s and ζ = 0.82: ζω = 9.84 and ωd = 12·√(1 - 0.82²) ≈ 6.87. It is 0 at t = 0 with
        // zero slope, peaks at about 1.011 near t ≈ 0.46 s, and is about 1.007 at t = 0.56 s, so
        // callers snap to exact end values.
        double om = Math.sqrt(1.0 - 0.82 * 0.82) * 12.0;
        return (float) (1.0 - Math.exp(-9.84 * t) * (Math.cos(om * t) + 9.84 / om * Math.sin(om * t)));
    }

    /** The collapsed pill in the overlay window. Holding it springs it open
     *  into a card with the connect toggle; a tap opens the app. The card is
     *  built in code and coloured through {@link ThemePalette}. */
    static final class Island {
        boolean connected;
        final Service service;
        final Context context;
        final View pill;
        final android.view.View.OnClickListener toggle;
        final GradientDrawable shape;
        final FrameLayout root;
        final LinearLayout card;
        final TextView title, status, action;
        // Ready state: a label and a check mark on either side of the
        // camera hole.
        FrameLayout ready;
        TextView readyLabel;
        CheckMark readyCheck;
        ValueAnimator readyAnimator;
        ValueAnimator pillFader;
        float pillFade = 1f;
        int compactW, compactH, offsetX;
        boolean expanded, held, readyOn;
        int lip;
        float fraction;
        ValueAnimator animator;

        final Runnable hold = new Runnable() { @Override public void run() {
            // held makes the following ACTION_UP skip the tap handling, so a hold only opens the
            // card.
            held = true; root.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS); expand(true);
        }};
        final Runnable idle = new Runnable() { @Override public void run() { expand(false); }};
        final Runnable readyEnd = new Runnable() { @Override public void run() {
            if (current != Island.this || !readyOn) return;
            // Clearing readyUntil first lets the setHidden(true) below take effect; otherwise the
            // ready window would turn the hide into a show.
            readyUntil = 0L;
            readyLabel.animate().alpha(0f).translationX(dp(context, -6f))
                    .setStartDelay(0L).setDuration(220L).start();
            readyCheck.animate().alpha(0f).scaleX(0.6f).scaleY(0.6f)
                    .setDuration(220L).start();
            if (started > 0) {
                // An activity is in front: hide the island, then restore
                // the pill once it is out of sight.
                MAIN.postDelayed(new Runnable() { @Override public void run() {
                    setHidden(true, true);
                    MAIN.postDelayed(new Runnable() { @Override public void run() {
                        finishReady(); measureCompact();
                    }}, 260L);
                }}, 140L);
                return;
            }
            MAIN.postDelayed(new Runnable() { @Override public void run() {
                if (current != Island.this || !readyOn) return;
                // measureCompact(false) overwrites compactW and offsetX with the pill's own
                // extent. The ready extent is saved first and put back so the resize springs from
                // the ready size down to the pill size.
                int w = compactW, x = offsetX;
                // readyOn is cleared before the pill is measured so later no-arg measureCompact()
                // calls are no longer skipped.
                readyOn = false;
                ready.setVisibility(View.GONE);
                measureCompact(false); // the pill's own compact size
                int tw = compactW, tx = offsetX;
                compactW = w; offsetX = x; // back to the ready extent
                resize(w, tw, x, tx, null);
                fadePill(1f, 320L);
            }}, 200L);
        }};

        /** One pill fade whatever caused it; the morph animator multiplies
         *  this in rather than reading and writing the view's alpha. */
        void fadePill(float to, long duration) {
            if (pillFader != null) pillFader.cancel();
            pill.animate().cancel(); // a leftover one-shot would win at its end
            pillFader = ValueAnimator.ofFloat(pillFade, to);
            pillFader.setDuration(duration);
            pillFader.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override public void onAnimationUpdate(ValueAnimator a) {
                    pillFade = (Float) a.getAnimatedValue();
                    // This uses the same formula as applySize (the morph factor over the first 35%
                    // times pillFade), so the fade and a running morph set identical alpha values
                    // instead of fighting.
                    pill.setAlpha(clamp(1f - fraction / 0.35f) * pillFade);
                }
            });
            pillFader.start();
        }

        /** Springs the compact width and offset from one value to another. */
        void resize(final int fromW, final int toW, final int fromX, final int toX,
                final Runnable done) {
            if (readyAnimator != null) readyAnimator.cancel();
            readyAnimator = ValueAnimator.ofFloat(0f, 1f);
            readyAnimator.setDuration(560L);
            readyAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override public void onAnimationUpdate(ValueAnimator a) {
                    float t = spring((float) a.getAnimatedFraction() * 0.56f);
                    compactW = java.lang.Math.round(fromW + (toW - fromW) * t);
                    offsetX = java.lang.Math.round(fromX + (toX - fromX) * t);
                    applySize(0f);
                }
            });
            readyAnimator.addListener(new android.animation.AnimatorListenerAdapter() {
                // Animator.cancel() also delivers onAnimationEnd. This flag keeps a superseded
                // resize from snapping to its old target or running its done callback.
                boolean cancelled;
                @Override public void onAnimationCancel(android.animation.Animator a) {
                    cancelled = true;
                }
                @Override public void onAnimationEnd(android.animation.Animator a) {
                    if (cancelled) return;
                    // The final values are snapped exactly, since the spring ends slightly off
                    // target.
                    compactW = toW; offsetX = toX; applySize(0f);
                    if (done != null) done.run();
                }
            });
            readyAnimator.start();
        }

        Island(Service service, View pill, android.view.View.OnClickListener toggle) {
            this.service = service; this.context = service; this.pill = pill;
            this.toggle = toggle;

            // The root owns the background and all touch handling, so the pill's own are removed.
            pill.setBackground(null);
            pill.setOnClickListener(null); pill.setClickable(false);

            shape = new GradientDrawable();
            shape.setColor(ThemePalette.island(ISLAND_BLACK));

            root = new FrameLayout(context);
            root.setBackground(shape);
            root.setElevation(dp(context, 10));
            // Clip the content to the rounded background.
            root.setClipToOutline(true);
            root.setContentDescription(pill.getContentDescription());
            root.addView(pill, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

            card = new LinearLayout(context);
            card.setOrientation(LinearLayout.VERTICAL);
            int pad = (int) dp(context, 20);
            // contentTop(null) is 0, so this is a provisional 8dp top padding; measureCompact
            // replaces it once the cutout is known.
            card.setPadding(pad, contentTop(null) + (int) dp(context, 8), pad, pad);
            card.setGravity(Gravity.CENTER_HORIZONTAL);
            card.setAlpha(0f);
            card.setVisibility(View.GONE);

            title = text(17, 0xFFFFFFFF, true);
            title.setText("Дубна VPN");
            title.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            status = text(14, 0xCCFFFFFF, false);
            status.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            status.setPadding(0, (int) dp(context, 6), 0, (int) dp(context, 24));
            action = text(15, 0xFF000000, true);
            action.setGravity(Gravity.CENTER);

            GradientDrawable abtn = new GradientDrawable();
            abtn.setCornerRadius(dp(context, 22));
            abtn.setColor(ThemePalette.island(ORANGE));
            action.setBackground(abtn);
            action.setMinHeight((int) dp(context, 44));
            action.setOnClickListener(new android.view.View.OnClickListener() {
                @Override public void onClick(android.view.View v) {
                    v.performHapticFeedback(HapticFeedbackConstants.CONFIRM);
                    press(v, 0.94f);
                    // The button springs back once the press has run.
                    v.postDelayed(new Runnable() { @Override public void run() { release(v); }}, 140L);
                    toggle.onClick(DynamicIsland.Island.this.pill);
                    scheduleIdle();
                }
            });
            card.addView(title, new LinearLayout.LayoutParams(-1, -2));
            card.addView(status, new LinearLayout.LayoutParams(-1, -2));
            card.addView(action, new LinearLayout.LayoutParams(-1, -2));
            root.addView(card, new FrameLayout.LayoutParams(-1, -2, Gravity.TOP));

            root.setOnTouchListener(new android.view.View.OnTouchListener() {
                @Override public boolean onTouch(View v, MotionEvent e) { return touch(e); }
            });

            root.addOnAttachStateChangeListener(new android.view.View.OnAttachStateChangeListener() {
                @Override public void onViewAttachedToWindow(android.view.View v) {
                    android.view.ViewGroup.LayoutParams raw = v.getLayoutParams();
                    if (raw instanceof WindowManager.LayoutParams) {
                        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) raw;
                        // Outside touches collapse an open card.
                        lp.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
                        // No system window animation is used; the island animates its own views.
                        lp.windowAnimations = 0;
                        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL; lp.x = 0;
                        // Above the status bar the island sits 3dp below the top edge.
                        lp.y = aboveStatusBar() ? (int) dp(context, 3) : 0;
                        try {
                            windowManager((WindowManager) service.getSystemService(Service.WINDOW_SERVICE)).updateViewLayout(v, lp);
                        } catch (RuntimeException ignored) { }
                    }
                    // Measure after the first layout, once the cutout is known.
                    v.post(new Runnable() { @Override public void run() { measureCompact(); }});
                }
                @Override public void onViewDetachedFromWindow(android.view.View v) {
                    MAIN.removeCallbacks(hold); MAIN.removeCallbacks(idle); MAIN.removeCallbacks(readyEnd);
                    if (animator != null) animator.cancel();
                    if (readyAnimator != null) readyAnimator.cancel();
                    if (readyCheck != null) readyCheck.stop();
                    // A newer island may already be current; only this one's own reference is
                    // cleared.
                    if (current == DynamicIsland.Island.this) current = null;
                }
            });
            // The pill pops in with a spring.
            pill.setAlpha(0f);
            pill.setScaleX(0.6f); pill.setScaleY(0.6f);
            pill.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(420)
                    .setInterpolator(new PathInterpolator(0.2f, 0.9f, 0.25f, 1.08f)).start();
        }

        /** Hides or shows the island, animated or at once. Hiding is
         *  ignored while the ready animation is still running. */
        void setHidden(boolean hidden, boolean animate) {
            // Until readyUntil (READY_MS after showReady), a hide request is turned into a show so
            // the ready animation stays visible.
            if (hidden && SystemClock.uptimeMillis() < readyUntil) hidden = false;
            // Hiding collapses an open card.
            if (hidden && expanded) expand(false);
            // Any running hide or show is cancelled so its end action cannot set GONE after a
            // later show.
            root.animate().cancel();
            if (!animate) {
                root.setVisibility(hidden ? View.GONE : View.VISIBLE);
                root.setAlpha(hidden ? 0f : 1f);
                return;
            }
            if (hidden) {
                root.animate().alpha(0f).scaleX(0.7f).scaleY(0.7f).setDuration(220L)
                        .setInterpolator(new PathInterpolator(0.4f, 0f, 1f, 1f))
                        .withEndAction(new Runnable() { @Override public void run() {
                            root.setVisibility(View.GONE);
                        }}).start();
            } else {
                root.setVisibility(View.VISIBLE);
                root.setAlpha(0f);
                root.setScaleX(0.7f); root.setScaleY(0.7f);
                root.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(460L)
                        .setInterpolator(new PathInterpolator(0.2f, 0.9f, 0.25f, 1.1f)).start();
            }
        }

        TextView text(float sp, int color, boolean bold) {
            TextView t = new TextView(context);
            t.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            t.setTextColor(ThemePalette.island(color));
            t.setTypeface(android.graphics.Typeface.create("sans-serif-medium", bold ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL));
            t.setMaxLines(2);
            return t;
        }

        /**
         * During the ready state the window holds the ready row's width. Re-measuring the pill
         * then would shrink it under the label and check.
         */
        void measureCompact() { if (!readyOn) measureCompact(true); }

        /**
         * Fits the pill's content around the camera hole and works out the
         * compact window size and offset; applies them when asked and the
         * island is collapsed.
         */
        void measureCompact(boolean apply) {
            Resources res = context.getResources();
            String pkg = context.getPackageName();
            TextView dot = (TextView) pill.findViewById(res.getIdentifier("island_speed", "id", pkg));
            View label = pill.findViewById(res.getIdentifier("island_label", "id", pkg));
            View acorn = pill.findViewById(res.getIdentifier("island_acorn", "id", pkg));
            int hole = cameraGap(root);
            // Phones under 600dp without a reported cutout are given an assumed 16dp hole.
            if (hole == 0 && res.getConfiguration().smallestScreenWidthDp < 600) hole = (int) dp(context, 16);
            int inset = (int) dp(context, 8);
            // The speed text starts just right of the camera hole.
            int lead = hole > 0 ? (int) dp(context, 4) + hole : (int) dp(context, 8);
            if (dot != null && dot.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) dot.getLayoutParams()).setMarginStart(lead);
                dot.setMinWidth((int) dp(context, 26));
                if (label instanceof TextView) ((TextView) label).setMinWidth(0);
                dot.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            }
            final int edge = inset;
            pill.setPadding(edge, 0, edge, 0);
            pill.measure(0, 0);
            // Shift the window so the gap before the speed text lands on the
            // camera hole.
            offsetX = 0;
            if (hole > 0 && label != null && acorn != null) {
                int visible = edge + acorn.getMeasuredWidth() + label.getMeasuredWidth()
                        + ((ViewGroup.MarginLayoutParams) label.getLayoutParams()).getMarginStart();
                // The window is centred and lp.x shifts it, so offsetX moves the middle of the
                // lead gap onto the screen centre. Example: pill 200 px, edge 22, acorn 50, label
                // 40, no margin, lead 60. The gap's middle is at 22+50+40+30 = 142, so offsetX =
                // 100 - 142 = -42 and the window moves 42 px left.
                offsetX = pill.getMeasuredWidth() / 2 - (visible + lead / 2);
            }
            int sb = statusBarHeight(context);
            int natH = java.lang.Math.max(pill.getMeasuredHeight(), (int) dp(context, 28));
            boolean up = aboveStatusBar();
            FrameLayout.LayoutParams pl = (FrameLayout.LayoutParams) pill.getLayoutParams();
            pl.height = natH;
            // Below the status bar the pill is centred vertically in the status-bar band. Example:
            // sb 72, natH 60 gives a margin of 6. When natH is taller than sb the margin is 0.
            pl.topMargin = up ? 0 : java.lang.Math.max(0, (sb - natH) / 2);
            pill.setLayoutParams(pl);
            // The card's content starts below the cutout and the status bar.
            card.setPadding(card.getPaddingLeft(),
                    java.lang.Math.max(contentTop(root), sb) + (int) dp(context, 6),
                    card.getPaddingRight(), card.getPaddingBottom());
            compactW = pill.getMeasuredWidth();
            // Above the status bar the pill is the whole island; otherwise it
            // covers the status bar band plus a lip below it.
            if (up) {
                lip = 0;
                compactH = natH;
            } else {
                lip = (int) dp(context, 14);
                compactH = java.lang.Math.max(sb, natH) + lip;
            }
            // This applies only when fully collapsed. During a morph or while open, the new
            // compact size is picked up by the next applySize call.
            if (apply && !expanded && fraction == 0f) applySize(0f);
        }

        /** Shows the ready state: a label and a check mark on either side
         *  of the camera hole, then returns to the pill after READY_MS. */
        void showReady() {
            pendingReady = false;
            // Hide requests are overridden until this uptime.
            readyUntil = SystemClock.uptimeMillis() + READY_MS;
            MAIN.removeCallbacks(hold);
            MAIN.removeCallbacks(idle);
            MAIN.removeCallbacks(readyEnd);
            if (animator != null) animator.cancel();
            if (readyAnimator != null) readyAnimator.cancel();
            // The ready state forces the card closed at once.
            expanded = false;
            fraction = 0f;
            card.setVisibility(View.GONE);
            card.setAlpha(0f);
            // compactW is 0 until the first measure, which is posted after attach.
            if (compactW == 0) measureCompact();

            if (ready == null) buildReady();
            readyOn = true;
            int hole = cameraGap(root);
            if (hole == 0 && context.getResources().getConfiguration().smallestScreenWidthDp < 600)
                hole = (int) dp(context, 16);
            // Wider screens with no cutout still get a 6dp gap between label and check.
            if (hole == 0) hole = (int) dp(context, 6);
            readyLabel.setText(readyWord());
            readyLabel.measure(0, 0);
            int wordW = readyLabel.getMeasuredWidth(), mark = (int) dp(context, 20);
            int labelW = java.lang.Math.max(wordW, mark), labelStart = (int) dp(context, 14);
            int gap = (int) dp(context, 7);
            // The ready row fills the pill's visible height, excluding the transparent lip, with a
            // 28dp minimum.
            int h = java.lang.Math.max(compactH - lip, (int) dp(context, 28));
            FrameLayout.LayoutParams r = (FrameLayout.LayoutParams) ready.getLayoutParams();
            r.height = h; ready.setLayoutParams(r);
            // The label ends left of the hole, the check mark starts right of it.
            FrameLayout.LayoutParams rl = (FrameLayout.LayoutParams) readyLabel.getLayoutParams();
            // This right-aligns the word inside a column at least as wide as the check mark, so
            // the label always ends at labelStart+labelW, just left of the gap before the hole.
            rl.leftMargin = labelStart + labelW - wordW;
            readyLabel.setLayoutParams(rl);
            FrameLayout.LayoutParams rc = (FrameLayout.LayoutParams) readyCheck.getLayoutParams();
            rc.width = mark; rc.height = mark;
            rc.leftMargin = labelStart + labelW + gap + hole + gap;
            readyCheck.setLayoutParams(rc);
            // The ready row is symmetric about the hole: label column, gap, hole, gap, check
            // column, each side labelStart+labelW+gap wide. Example in dp with a 52-wide word and
            // a 16 hole: 16 + 2·(14+52+7) = 162. The hole spans 73–89, centred at 81, which is why
            // resize drives offsetX to 0.
            int readyW = hole + 2 * (labelStart + labelW + gap);
            ready.setVisibility(View.VISIBLE);
            ready.setAlpha(1f);
            readyLabel.setAlpha(0f);
            readyLabel.setTranslationX(dp(context, 10));
            readyCheck.reset();
            fadePill(0f, 140L);
            // The label slides in first, the check mark draws after it.
            long readyReveal = 160L;
            readyLabel.animate().alpha(1f).translationX(0f).setStartDelay(readyReveal).setDuration(320L)
                    .setInterpolator(new PathInterpolator(0.2f, 0f, 0f, 1f)).start();
            readyCheck.play(readyReveal + 100L);
            if (root.getVisibility() != View.VISIBLE || root.getAlpha() < 1f) setHidden(false, true);
            // The resize starts from at least 56dp so the ready row never grows out of a tiny or
            // unmeasured pill.
            int base = java.lang.Math.max(compactW, (int) dp(context, 56));
            resize(base, readyW, offsetX, 0, null);

            MAIN.postDelayed(readyEnd, READY_MS);
        }

        void finishReady() {
            readyOn = false;
            if (ready != null) ready.setVisibility(View.GONE);
            if (pillFader != null) pillFader.cancel(); // it must not overwrite this restore
            pillFade = 1f;
            // The restored alpha still follows the morph factor, with pillFade back at 1.
            pill.setAlpha(clamp(1f - fraction / 0.35f));
        }

        void buildReady() {
            ready = new FrameLayout(context);
            // The check mark's halo grows to 1.55× its radius, past the CheckMark bounds, so
            // children must not be clipped.
            ready.setClipChildren(false);
            readyLabel = text(14, 0xFFFFFFFF, true);
            readyLabel.setSingleLine(true);
            ready.addView(readyLabel, new FrameLayout.LayoutParams(-2, -2,
                    Gravity.CENTER_VERTICAL | Gravity.START));
            readyCheck = new CheckMark(context);
            ready.addView(readyCheck, new FrameLayout.LayoutParams(
                    (int) dp(context, 20), (int) dp(context, 20),
                    Gravity.CENTER_VERTICAL | Gravity.START));
            root.addView(ready, new FrameLayout.LayoutParams(-1,
                    (int) dp(context, 28), Gravity.TOP));
            ready.setVisibility(View.GONE);
        }

        /** The ready word: Russian for the listed Cyrillic locales, English otherwise. */
        String readyWord() {
            return russian() ? "Готово" : "Ready";
        }

        boolean russian() {
            String lang = context.getApplicationContext().getResources()
                    .getConfiguration().getLocales().get(0).getLanguage();
            return "ru".equals(lang) || "uk".equals(lang)
                    || "be".equals(lang) || "kk".equals(lang);
        }

        boolean touch(MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    held = false;
                    press(root, expanded ? 0.98f : 0.94f);
                    // A hold opens the card, except during the ready state.
                    if (!readyOn) {
                        MAIN.postDelayed(hold, HOLD_MS);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    MAIN.removeCallbacks(hold);
                    release(root);
                    // A quick tap collapses an open card or opens the app.
                    if (!held) {
                        if (expanded) expand(false); else openApp();
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    MAIN.removeCallbacks(hold);
                    release(root);
                    return true;
                case MotionEvent.ACTION_OUTSIDE:
                    // Returning false leaves the outside touch to whatever window is beneath.
                    if (expanded) expand(false);  // tap-outside-to-dismiss
                    return false;
            }
            return true;
        }

        void press(View v, float s) {
            v.animate().scaleX(s).scaleY(s).setDuration(140)
                    .setInterpolator(new PathInterpolator(0.3f, 0f, 0.2f, 1f)).start();
        }

        void release(View v) {
            v.animate().scaleX(1f).scaleY(1f).setDuration(380)
                    .setInterpolator(new PathInterpolator(0.2f, 0.9f, 0.25f, 1.12f)).start();
        }

        void openApp() {
            android.content.Intent app = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (app == null) return;
            // NEW_TASK is required when starting an activity from a Service context.
            app.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            try { context.startActivity(app); } catch (RuntimeException ignored) { }
        }

        void scheduleIdle() {
            MAIN.removeCallbacks(idle);
            // The idle timer restarts on every interaction and is only armed while the card is
            // open.
            if (expanded) MAIN.postDelayed(idle, IDLE_COLLAPSE_MS);
        }

        void expand(boolean open) {
            // Opening is refused during the ready state; closing still goes through.
            if (readyOn && open) return;
            if (compactW == 0) measureCompact();
            expanded = open;
            if (animator != null) animator.cancel();
            // The morph continues from the current fraction.
            final float from = fraction, to = open ? 1f : 0f;
            if (open) card.setVisibility(View.VISIBLE);
            animator = ValueAnimator.ofFloat(0f, 1f);
            final boolean opening = open;
            animator.setDuration(open ? 620L : 520L);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override public void onAnimationUpdate(ValueAnimator a) {
                    float t = spring((float) a.getAnimatedFraction() * (opening ? 0.62f : 0.52f));
                    applySize(from + (to - from) * t);
                }
            });
            animator.addListener(new ValueAnimator.AnimatorListener() {
                boolean cancelled;
                @Override public void onAnimationStart(Animator a) { }
                @Override public void onAnimationEnd(Animator a) {
                    // On close, the final size is snapped to exact compact values, since the
                    // spring ends slightly past its target, and the card is removed from layout.
                    // A morph cancelled by the next one leaves the size to it.
                    if (!expanded && !cancelled) { applySize(0f); card.setVisibility(View.GONE); }
                }
                @Override public void onAnimationCancel(Animator a) { cancelled = true; }
                @Override public void onAnimationRepeat(Animator a) { }
            });
            animator.start();
            scheduleIdle();
        }

        /** The morph: we drive the window's explicit width/height and the
         *  corner radius together with one expand fraction. */
        void applySize(float f) {
            // Only the lower bound is clamped. The spring's overshoot past 1 (about 1%) stretches
            // width and height slightly beyond the card size, while radius, lip, offset and card
            // fade use the clamped t or their own clamps.
            fraction = java.lang.Math.max(0f, f);
            // Example: a 1080 px screen at density 2.75 gives min(1080 - 66, 1045) = 1014 px.
            int maxW = (int) java.lang.Math.min(context.getResources().getDisplayMetrics().widthPixels - dp(context, 24), dp(context, 380));
            // A height spec of 0 is UNSPECIFIED, so the card reports its natural height at the
            // fixed width.
            card.measure(android.view.View.MeasureSpec.makeMeasureSpec(maxW, android.view.View.MeasureSpec.EXACTLY), 0);
            int natural = java.lang.Math.max(card.getMeasuredHeight(), (int) dp(context, 150));

            int w = Math.round(compactW + (maxW - compactW) * f);
            int h = Math.round(compactH + (natural - compactH) * f);
            android.view.ViewGroup.LayoutParams raw = root.getLayoutParams();
            float t = clamp(f);
            // top is half the visible pill height, so collapsed ends are full semicircles. The
            // radius grows to 34dp as the card opens.
            float top = (compactH - lip) / 2f, bottom = dp(context, 34);
            shape.setCornerRadius(top + (bottom - top) * t);
            // The lip below the pill stays transparent while collapsed.
            root.setBackground(new android.graphics.drawable.InsetDrawable(
                    shape, 0, 0, 0, java.lang.Math.round(lip * (1f - t))));
            // The card fades in over the second half of the morph.
            float bodyT = clamp((f - 0.45f) / 0.55f);
            card.setAlpha(bodyT);
            card.setTranslationY(dp(context, -8) * (1f - bodyT));
            // The pill fades and shrinks slightly over the first 35%.
            float pillT = clamp(1f - f / 0.35f);
            pill.setAlpha(pillFade * pillT);
            pill.setScaleX(1f - (1f - pillT) * 0.1f);
            pill.setScaleY(1f - (1f - pillT) * 0.1f);
            if (raw instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) raw;
                lp.width = w;
                lp.height = h;
                // The offset around the camera hole fades out as the card opens.
                lp.x = Math.round(offsetX * (1f - t));
                try { windowManager((WindowManager) service.getSystemService(Service.WINDOW_SERVICE)).updateViewLayout(root, lp); }
                catch (RuntimeException ignored) { }
            } else {
                // Without window layout params, such as before the view is added, only minimum
                // sizes can be set.
                root.setMinimumWidth(w); root.setMinimumHeight(h);
            }
        }

        static float clamp(float v) { return v < 0f ? 0f : (v > 1f ? 1f : v); }

        void update(boolean conn, String detail) {
            // The background colour is re-read from the palette on each update so a theme change
            // reaches the island.
            shape.setColor(ThemePalette.island(ISLAND_BLACK));
            this.connected = conn;
            // Connecting while the tunnel is being brought up or migrated.
            boolean connecting = !conn && (VpnRuntime.INSTANCE.getBringingUp()
                    || VpnRuntime.INSTANCE.getMigrating());
            boolean ru = russian();
            title.setText(ru ? "Дубна VPN" : "Dubna VPN");
            String statusWord = conn
                    ? (ru ? "Подключено" : "Connected")
                    : (connecting ? (ru ? "Подключение…" : "Connecting…")
                                  : (ru ? "Выключено" : "Off"));
            // An empty detail, or one starting with "0", is left out of the status line.
            boolean hasDetail = detail != null && !detail.isEmpty() && !detail.startsWith("0");
            status.setText(hasDetail && conn ? statusWord + " · " + detail : statusWord);
            action.setText(conn ? (ru ? "Отключить" : "Disconnect")
                               : (connecting ? (ru ? "Подключение…" : "Connecting…")
                                             : (ru ? "Подключить" : "Connect")));
            // While connecting the button is disabled and dimmed.
            action.setEnabled(!connecting);
            ((android.graphics.drawable.GradientDrawable) action.getBackground())
                    .setColor(ThemePalette.island(conn ? 0xFF2C2C2E : ORANGE));
            action.setAlpha(connecting ? 0.55f : 1f);
            // The button text colour follows the light or dark palette.
            action.setTextColor(ThemePalette.light
                    ? (conn ? 0xFF242321 : 0xFFFFFEFD)
                    : (conn ? 0xFFFFFFFF : 0xFF000000));
            status.setTextColor(ThemePalette.island(conn ? GREEN : connecting ? ORANGE : 0xCCFFFFFF));
            TextView plabel = (TextView) this.pill.findViewById(context.getResources()
                    .getIdentifier("island_label", "id", context.getPackageName()));
            if (plabel != null) {
                plabel.setText(conn ? (ru ? "Вкл" : "On") : (connecting ? "…" : (ru ? "Выкл" : "Off")));
                plabel.setTextColor(ThemePalette.island(conn ? GREEN : connecting ? ORANGE : 0xFFF3F3F3));
            }
            // The label's width may have changed: re-fit the compact size.
            this.pill.post(new Runnable() { @Override public void run() {
                int before = compactW;
                measureCompact();
                // The window is resized only when collapsed and the width actually changed, so an
                // open card is not snapped shut.
                if (!expanded && compactW != before) applySize(0f);
            }});
        }
    }

    /** A green disc that springs open, a check mark traced over it as
     *  progress rises, and a halo that blooms outward and fades. */
    static final class CheckMark extends android.view.View {
        private final android.graphics.Paint disc, tick, halo;
        private final android.graphics.Path path = new android.graphics.Path();
        private final android.graphics.Path drawn = new android.graphics.Path();
        private android.graphics.PathMeasure measure;
        private float progress;
        private android.animation.ValueAnimator run;

        CheckMark(Context c) {
            super(c);
            disc = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
            disc.setStyle(android.graphics.Paint.Style.FILL);
            tick = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
            tick.setStyle(android.graphics.Paint.Style.STROKE);
            tick.setStrokeCap(android.graphics.Paint.Cap.ROUND);
            tick.setStrokeJoin(android.graphics.Paint.Join.ROUND);
            halo = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
            halo.setStyle(android.graphics.Paint.Style.STROKE);
            setImportantForAccessibility(android.view.View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }

        @Override protected void onSizeChanged(int w, int h, int ow, int oh) {
            path.reset();
            float s = w, t = h;
            // Check mark proportions: stroke about 0.12 of the size.
            path.moveTo(0.29f * s, 0.53f * t);
            path.lineTo(0.44f * s, 0.68f * t);
            path.lineTo(0.72f * s, 0.37f * t);
            // measure stays null until the first size change, which onDraw checks.
            measure = new android.graphics.PathMeasure(path, false);
            // Stroke widths have a pixel floor; a 20dp mark at density 2.75 (55 px) gets about a
            // 6.6 px tick.
            tick.setStrokeWidth(java.lang.Math.max(2f, 0.12f * s));
            halo.setStrokeWidth(java.lang.Math.max(1.5f, 0.07f * s));
        }

        void reset() {
            stop();
            progress = 0f;
            setAlpha(1f);
            setScaleX(1f);
            setScaleY(1f);
            invalidate();
        }

        void stop() {
            if (run != null) run.cancel();
            animate().cancel();
        }

        void play(long delayMs) {
            // With animator duration scale at 0, the final frame is drawn directly.
            if (!android.animation.ValueAnimator.areAnimatorsEnabled()) {
                progress = 1f; invalidate(); return;
            }
            run = android.animation.ValueAnimator.ofFloat(0f, 1f);
            run.setStartDelay(delayMs);
            run.setDuration(900L);
            run.setInterpolator(new android.view.animation.LinearInterpolator());
            run.addUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
                @Override public void onAnimationUpdate(android.animation.ValueAnimator a) {
                    progress = (Float) a.getAnimatedValue();
                    invalidate();
                }
            });
            run.start();
        }

        @Override protected void onDraw(android.graphics.Canvas canvas) {
            // At progress 0, the reset state, nothing is drawn.
            if (progress <= 0f) return;
            float cx = getWidth() / 2f, cy = getHeight() / 2f;
            // The radius leaves room for the halo stroke at rest.
            float r = java.lang.Math.min(cx, cy) - halo.getStrokeWidth();
            // The disc springs open.
            float disk = DynamicIsland.spring(0.6f * Island.clamp(progress / 0.45f));
            disc.setColor(ThemePalette.island(GREEN));
            canvas.drawCircle(cx, cy, r * disk, disc);
            // The stroke is traced with an ease-out.
            float draw = Island.clamp((progress - 0.3f) / 0.45f);
            if (draw > 0f && measure != null) {
                drawn.reset();
                float k = 1f - draw;
                // This is an ease-out trace, 1 - (1 - draw)². At draw 0.5, three quarters of the
                // stroke is shown.
                measure.getSegment(0f, measure.getLength() * (1f - k * k), drawn, true);
                tick.setColor(ThemePalette.island(ISLAND_BLACK));
                canvas.drawPath(drawn, tick);
            }
            // The green halo blooms outward and clears.
            float pulse = Island.clamp((progress - 0.55f) / 0.45f);
            if (pulse > 0f && pulse < 1f) {
                halo.setColor(ThemePalette.island(GREEN));
                halo.setAlpha((int) (150 * (1f - pulse)));
                canvas.drawCircle(cx, cy, r * (1f + 0.55f * pulse), halo);
            }
        }
    }
}
