/*
 * Loads another installed package's application icon as a Bitmap for display. It reuses the
 * drawable's own bitmap when there is one, and otherwise draws the drawable onto a new canvas.
 */
package ru.welbezo.app.vpn;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Converts a package's launcher icon into a Bitmap.
 * Returns null on any failure.
 */
public final class AppIcon {
    private AppIcon() {}

    public static Bitmap load(Context context, String pkg) {
        if (context == null || pkg == null) return null;
        try {
            PackageManager pm = context.getPackageManager();
            Drawable d = pm.getApplicationIcon(pkg);
            if (d instanceof BitmapDrawable) {
                Bitmap b = ((BitmapDrawable) d).getBitmap();
                // A bitmap drawable with no bitmap falls through to the drawing path below.
                if (b != null) return b;
            }
            // Drawables without an intrinsic size report -1, so each side is clamped to at least
            // one pixel.
            int w = Math.max(1, d.getIntrinsicWidth());
            int h = Math.max(1, d.getIntrinsicHeight());
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            d.setBounds(0, 0, w, h);
            d.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            // An unknown package name ends up here as well and yields null.
            return null;
        }
    }
}
