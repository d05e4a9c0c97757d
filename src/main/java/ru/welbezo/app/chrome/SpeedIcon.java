/*
 * Draws a round button: a disc in the theme surface colour, then a stroke in the theme accent
 * colour forming a gauge arc with a needle, or a left-pointing chevron when back is true. All
 * geometry is a fraction of the smaller view side, so the drawing scales with whatever size the
 * parent assigns.
 */
package ru.welbezo.app.chrome;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import ru.welbezo.app.ui.ThemePalette;

/** Round gauge button; with {@code back} set it draws a back chevron instead. */
public final class SpeedIcon extends View {
    private final boolean back;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public SpeedIcon(Context context, boolean back) {
        super(context);
        this.back = back;
        setClickable(true);
        setFocusable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight()), cx = getWidth() / 2f, cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ThemePalette.surface());
        // A radius of 0.46 of the side leaves a small rim so the disc is not clipped, e.g. 70.84
        // px in a 154 px view.
        canvas.drawCircle(cx, cy, size * 0.46f, paint);

        paint.setColor(ThemePalette.accent());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(size * 0.045f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        if (back) {
            float radius = size * 0.18f;
            canvas.drawLine(cx + size * 0.13f, cy - radius, cx - size * 0.08f, cy, paint);
            canvas.drawLine(cx - size * 0.08f, cy, cx + size * 0.13f, cy + radius, paint);
        } else {
            RectF arc = new RectF(cx - size * 0.25f, cy - size * 0.23f,
                    cx + size * 0.25f, cy + size * 0.27f);
            // Sweeps 240 degrees clockwise from 150 degrees, leaving a 120-degree gap at the
            // bottom. The oval's centre sits 0.02 of the side below cy, the same point the needle
            // starts from, so the needle pivots on the arc's centre.
            canvas.drawArc(arc, 150, 240, false, paint);
            canvas.drawLine(cx, cy + size * 0.02f,
                    cx + size * 0.13f, cy - size * 0.13f, paint);
        }
    }
}
