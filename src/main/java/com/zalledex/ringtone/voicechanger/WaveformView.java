/*
 * The small animated equaliser on a selected effect card: five rounded bars whose heights (0..1
 * of the view height) are redrawn from barHeights. animationRunnable gives every bar a new random
 * height and posts itself again, until the adapter removes it and rests the bars at 0.2.
 */
package com.zalledex.ringtone.voicechanger;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class WaveformView extends View {
    public final float[] barHeights = {0.2f, 0.2f, 0.2f, 0.2f, 0.2f};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    public final Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < barHeights.length; i++) {
                barHeights[i] = 0.2f + random.nextFloat() * 0.8f;
            }
            invalidate();
            postDelayed(this, 120L);
        }
    };

    public WaveformView(Context context) {
        this(context, null);
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF6200EE);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(animationRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = barHeights.length;
        float slot = getWidth() / (float) count;
        float barWidth = slot * 0.6f;
        float height = getHeight();
        for (int i = 0; i < count; i++) {
            float barHeight = height * Math.max(0f, Math.min(1f, barHeights[i]));
            float left = i * slot + (slot - barWidth) / 2f;
            float top = (height - barHeight) / 2f;
            canvas.drawRoundRect(left, top, left + barWidth, top + barHeight, barWidth / 2f, barWidth / 2f, paint);
        }
    }
}
