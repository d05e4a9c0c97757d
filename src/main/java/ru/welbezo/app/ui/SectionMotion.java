/*
 * Puts a full-screen curtain with a centered logo over the activity's decor view and fades it out,
 * and fades in the Compose content on each screen change. install raises the curtain when an
 * activity starts and removes it after a hold. cover fades a curtain in before running a swap and
 * makes the next install's hold shorter. seen works on the activity that install last stored.
 */
package ru.welbezo.app.ui;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function0;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import ru.welbezo.app.chrome.SpeedEntry;
import ru.welbezo.app.chrome.VersionPin;

public final class SectionMotion {

    /**
     * With the 120 ms start delay, a normal install removes the curtain about 1000 + 120 + 800 =
     * 1920 ms after adding it.
     */
    static final long FADE_MS = 800L;
    static final long HOLD_MS = 1000L;
    static final long THEME_HOLD_MS = 700L;
    static final long COVER_MS = 240L;

    /**
     * Held weakly so this static field keeps no finished activity alive; seen returns early once
     * it has been cleared.
     */
    private static WeakReference<Activity> host = new WeakReference<>(null);
    /**
     * Bumped on each screen change; a posted reveal runs only if no later change has bumped it
     * since.
     */
    private static long revision;
    /**
     * Last screen passed to seen; install empties it so the first seen on a new activity always
     * reveals.
     */
    private static String destination = "";
    private static boolean themeSwap;

    private SectionMotion() {}

    public static void install(final Activity activity) {
        host = new WeakReference<>(activity);
        destination = "";
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final FrameLayout curtain = curtain(activity);
        final View mark = curtain.getChildAt(0);
        decor.addView(curtain, new FrameLayout.LayoutParams(-1, -1));
        // Reading and then clearing the flag gives only the first install after a cover the 700 ms
        // hold.
        final long hold = themeSwap ? THEME_HOLD_MS : HOLD_MS;
        themeSwap = false;
        curtain.postDelayed(new Runnable() {
            @Override public void run() {
                if (!ValueAnimator.areAnimatorsEnabled()) {
                    decor.removeView(curtain);
                    return;
                }
                PathInterpolator motion = new PathInterpolator(0.33f, 0f, 0.2f, 1f);
                mark.animate().alpha(0f).scaleX(1.1f).scaleY(1.1f)
                    .setDuration(600L).setInterpolator(motion).start();
                // The background fades 120 ms after the logo starts shrinking, and the curtain is
                // detached only when that fade ends.
                curtain.animate().alpha(0f).setStartDelay(120L)
                    .setDuration(FADE_MS).setInterpolator(motion).withLayer()
                    .withEndAction(new Runnable() {
                        @Override public void run() {
                            decor.removeView(curtain);
                        }
                    })
                    .start();
            }
        }, hold);
    }

    /**
     * Fades the curtain in over the activity and then runs the swap; the next
     * install holds the curtain for the shorter theme delay.
     */
    public static void cover(Activity activity, final Runnable swap) {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Without animations the swap runs at once, with no curtain added and themeSwap left
        // unset.
        if (!ValueAnimator.areAnimatorsEnabled()) {
            swap.run();
            return;
        }
        final FrameLayout curtain = curtain(activity);
        curtain.setAlpha(0f);
        decor.addView(curtain, new FrameLayout.LayoutParams(-1, -1));
        // This method never removes the curtain it adds; the flag only shortens the next install's
        // hold.
        themeSwap = true;
        curtain.animate().alpha(1f).setDuration(COVER_MS)
            .setInterpolator(new PathInterpolator(0.4f, 0f, 0.2f, 1f)).withLayer()
            .withEndAction(swap).start();
    }

    private static FrameLayout curtain(Activity activity) {
        FrameLayout curtain = new FrameLayout(activity);
        curtain.setBackgroundColor(ThemePalette.background());
        // Swallows touches while the curtain is shown.
        curtain.setClickable(true);
        curtain.setImportantForAccessibility(
            View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        ImageView mark = new ImageView(activity);
        // getIdentifier returns 0 for an unknown name, so the launcher mipmap is tried next; if
        // both are missing the image stays empty.
        int logo = activity.getResources().getIdentifier("splash_icon", "drawable",
            activity.getPackageName());
        if (logo == 0) {
            logo = activity.getResources().getIdentifier("ic_launcher", "mipmap",
                activity.getPackageName());
        }
        if (logo != 0) mark.setImageResource(logo);
        mark.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // 240 dp in pixels, e.g. 660 px at density 2.75.
        int side = Math.round(240f * activity.getResources().getDisplayMetrics().density);
        curtain.addView(mark, new FrameLayout.LayoutParams(side, side, Gravity.CENTER));
        return curtain;
    }

    /**
     * A null onBack registers no handler; otherwise an always-enabled Compose back handler calls
     * it.
     */
    public static void back(Function0 onBack, Composer c) {
        if (onBack != null) androidx.activity.compose.BackHandlerKt.BackHandler(true, onBack, c, 0, 0);
    }

    /** Called on every screen switch: runs the next-screen reveal, once per change. */
    public static void seen(final String next) {
        // These updates run on every call, even when the screen is unchanged.
        SpeedEntry.screen(next);
        if ("HomeScreen".equals(next)) VersionPin.place(true);
        else if ("LoginScreen".equals(next)) VersionPin.place(false);
        else VersionPin.hide();
        if (next.equals(destination)) return;
        destination = next;
        final long ticket = ++revision;
        final Activity activity = host.get();
        if (activity == null) return;
        final ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) return;
        content.post(new Runnable() {
            @Override public void run() {
                if (ticket != revision || activity.isDestroyed()) return;
                for (int i = 0; i < content.getChildCount(); i++) {
                    View page = content.getChildAt(i);
                    // Only Compose host views are revealed.
                    String type = page.getClass().getName();
                    if (!type.startsWith("androidx.compose.")) continue;
                    // Cancels a reveal still running from an earlier switch before resetting the
                    // start values.
                    page.animate().cancel();
                    if (!ValueAnimator.areAnimatorsEnabled()) {
                        page.setAlpha(1f);
                        page.setTranslationY(0f);
                        continue;
                    }
                    // Starts at 30% opacity and 14 dp low (42 px at density 3), then eases back
                    // over 420 ms.
                    page.setAlpha(0.3f);
                    page.setTranslationY(14f * activity.getResources().getDisplayMetrics().density);
                    page.animate().alpha(1f).translationY(0f)
                        .setDuration(420L).setInterpolator(new PathInterpolator(0.16f, 1f, 0.3f, 1f))
                        .withLayer().start();
                }
            }
        });
    }
}
