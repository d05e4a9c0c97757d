/*
 * Adds a round gauge button to an activity's content frame that opens the speed-test screen, and
 * shows it only while the screen id last passed to screen is the home screen. install creates the
 * button, stores it in a weak static reference, and registers a pre-draw listener that recomputes
 * the top margin with top before each frame. The static visible flag carries the latest choice
 * from screen into a button installed later. Visibility changes to an existing button are posted
 * to its thread.
 */
package ru.welbezo.app.chrome;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

/** The floating speed-test button: shown only on the home screen, kept vertically aligned. */
public final class SpeedEntry {
    /**
     * Weak, so this static field does not keep a finished activity's view alive; the pre-draw
     * listener and screen skip their work once it is cleared.
     */
    private static WeakReference<SpeedIcon> icon = new WeakReference<>(null);
    /**
     * False until screen reports the home screen, so a new button starts hidden.
     */
    private static boolean visible;

    public static void install(Activity activity) {
        FrameLayout root = activity.findViewById(android.R.id.content);
        SpeedIcon button = new SpeedIcon(activity, false);
        // Replaces any earlier button; listeners from earlier installs also read this field and
        // will adjust this button.
        icon = new WeakReference<>(button);

        // Only an English first locale gets the English description; every other language gets the
        // Russian one.
        boolean english =
                "en".equals(activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        button.setContentDescription(english ? "Test internet speed" : "Измерить скорость интернета");
        // Open the speed test screen.
        button.setOnClickListener(v -> activity.startActivity(new Intent(activity, SpeedActivity.class)));
        float density = activity.getResources().getDisplayMetrics().density;
        // A 56 dp square, e.g. 154 px at density 2.75.
        int size = Math.round(56 * density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size,
                Gravity.START | Gravity.TOP);
        int margin = Math.round(16 * density);
        params.setMarginStart(margin);
        params.topMargin = top(activity, density, size);
        root.addView(button, params);
        button.setElevation(Math.round(8 * density));
        button.bringToFront();
        button.setVisibility(visible ? View.VISIBLE : View.GONE);

        // Runs before each draw and sets layout params only when the margin differs, so settled
        // frames request no new layout.
        root.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                SpeedIcon current = icon.get();
                if (current == null) {
                    return true;
                }
                FrameLayout.LayoutParams next = (FrameLayout.LayoutParams) current.getLayoutParams();
                int desired = top(activity, density, size);
                if (next.topMargin != desired) {
                    next.topMargin = desired;
                    current.setLayoutParams(next);
                }
                return true;
            }
        });
    }

    /**
     * Returns the top margin that centres a size-pixel button on a bar barDp tall, which can be
     * negative. Example: density 2.0 on a 411x891 dp window gives a 44 dp bar of 88 px; with size
     * 112 the result is (88 - 112) / 2 = -12 px.
     */
    static int top(Activity activity, float density, int size) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float width = metrics.widthPixels / density;
        float height = metrics.heightPixels / density;

        // Height in dp of the bar the button is centred on.
        int barDp;
        if (height < 480f) {
            barDp = 34;
        } else if (Math.min(width, height) >= 600f) {
            barDp = 56;
        } else {
            barDp = 44;
        }
        float desired = barDp * density;
        return Math.round((desired - size) / 2f);
    }

    public static void screen(String id) {
        // Any id other than exactly "HomeScreen", including null, hides the button.
        visible = "HomeScreen".equals(id);
        SpeedIcon current = icon.get();
        if (current != null) {
            // Posted so the view is only touched on its own thread, whichever thread calls screen.
            current.post(() -> {
                current.setVisibility(visible ? View.VISIBLE : View.GONE);
                if (visible) {
                    current.bringToFront();
                }
            });
        }
    }
}
