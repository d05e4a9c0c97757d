/*
 * Adds a small version label to an activity's decor view, hidden until place shows it. Its text is
 * "v" plus VERSION_NAME read reflectively from the app's BuildConfig, or empty when the class, the
 * field or its value is missing. install keeps the newest label in a weak static reference that
 * hide and place use, and registers a pre-draw listener that each frame puts the label below the
 * top system inset and back in front of other decor children. hide and place post their changes to
 * the label's thread, so any thread may call them.
 */
package ru.welbezo.app.chrome;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import ru.welbezo.app.ui.ThemePalette;

/** Small version label pinned below the top system inset of the window. */
public final class VersionPin {
    /**
     * Weak, so a destroyed window's label is not kept alive; hide and place do nothing once it is
     * cleared.
     */
    private static WeakReference<TextView> label = new WeakReference<>(null);

    private VersionPin() {}

    private static String label() {
        try {
            Class<?> build = Class.forName("ru.welbezo.app.BuildConfig");
            String version = (String) build.getField("VERSION_NAME").get(null);
            // Null or empty gives an empty label rather than a bare "v".
            return version == null || version.length() == 0 ? "" : "v" + version;
        } catch (Exception ignore) {
            return "";
        }
    }

    /** Adds a small theme-aware version label to a window's decor view. */
    public static void install(Activity activity) {
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        TextView version = new TextView(activity);
        version.setText(label());
        version.setTextSize(12);
        version.setTextColor(ThemePalette.secondaryText());
        version.setSingleLine(true);
        version.setIncludeFontPadding(false);
        version.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        float density = activity.getResources().getDisplayMetrics().density;
        int horizontal = Math.round(14 * density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        params.topMargin = Math.round(4 * density);
        params.setMarginStart(horizontal);
        params.setMarginEnd(horizontal);
        // High elevation keeps the label drawn over siblings with lower elevation.
        version.setElevation(24 * density);
        root.addView(version, params);
        // Stays hidden until place is called.
        version.setVisibility(View.GONE);
        label = new WeakReference<>(version);
        root.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Each window's listener keeps to the label it installed.
                TextView current = version;
                // Translations are cleared each frame so the position comes only from the margins.
                current.setTranslationX(0);
                current.setTranslationY(0);
                WindowInsets insets = root.getRootWindowInsets();
                // Before the view is attached the insets are null and the label sits 4 dp from the
                // top; with a 96 px inset at density 3 the margin is 96 + 12 = 108 px.
                int inset = insets != null ? insets.getSystemWindowInsetTop() : 0;
                FrameLayout.LayoutParams next =
                        (FrameLayout.LayoutParams) current.getLayoutParams();
                int top = inset + Math.round(4 * density);
                if (next.topMargin != top) {
                    next.topMargin = top;
                    current.setLayoutParams(next);
                }
                // Keeps the label above views added to the decor view later. bringToFront requests a
                // layout, so it runs only when another view is on top; every frame would never settle.
                if (root.getChildAt(root.getChildCount() - 1) != current) {
                    current.bringToFront();
                }
                return true;
            }
        });
    }

    /** Hides the label when the active screen should not display it. */
    public static void hide() {
        final TextView current = label.get();
        if (current == null) return;
        current.post(new Runnable() {
            @Override
            public void run() { current.setVisibility(View.GONE); }
        });
    }

    /** Shows the label, aligned to the end or centered horizontally. */
    public static void place(final boolean end) {
        final TextView current = label.get();
        if (current == null) return;
        current.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams params =
                        (FrameLayout.LayoutParams) current.getLayoutParams();
                // End alignment or horizontal centring; the top edge is kept in both.
                params.gravity = (end ? Gravity.END : Gravity.CENTER_HORIZONTAL)
                        | Gravity.TOP;
                params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                current.setLayoutParams(params);
                // Text and colour are read again on each call, so a changed theme colour is
                // applied when the label is shown.
                current.setText(label());
                current.setTextColor(ThemePalette.secondaryText());
                current.setVisibility(View.VISIBLE);
                current.bringToFront();
            }
        });
    }
}
