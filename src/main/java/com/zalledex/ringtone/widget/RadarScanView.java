/*
 * The radar of the music scan screen: rings with a sweeping beam while a scan runs (state 2) and
 * a still radar when ready (state 1), with the status text under it. ScanMusic sets the fields
 * and starts or cancels sweepAnimator.
 */
package com.zalledex.ringtone.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class RadarScanView extends View {
    public boolean scanning;
    /** 1 ready, 2 scanning. */
    public int state = 1;
    public String statusText = "";
    public final ValueAnimator sweepAnimator;
    private float sweepAngle;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint beamPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RadarScanView(Context context) {
        this(context, null);
    }

    public RadarScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3f);
        ringPaint.setColor(0xFF0061A4);
        beamPaint.setColor(0x660061A4);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14f * context.getResources().getDisplayMetrics().scaledDensity);
        sweepAnimator = ValueAnimator.ofFloat(0f, 360f);
        sweepAnimator.setDuration(2000L);
        sweepAnimator.setRepeatCount(ValueAnimator.INFINITE);
        sweepAnimator.setInterpolator(new LinearInterpolator());
        sweepAnimator.addUpdateListener(animation -> {
            sweepAngle = (float) animation.getAnimatedValue();
            invalidate();
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        sweepAnimator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - 4f;
        for (int i = 1; i <= 3; i++) {
            canvas.drawCircle(cx, cy, radius * i / 3f, ringPaint);
        }
        if (state == 2) {
            canvas.drawArc(cx - radius, cy - radius, cx + radius, cy + radius, sweepAngle, 45f, true, beamPaint);
        }
        if (statusText != null && !statusText.isEmpty()) {
            canvas.drawText(statusText, cx, cy + radius / 2f, textPaint);
        }
    }
}
