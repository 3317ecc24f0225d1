/*
 * The saturation/value square of the colour picker dialog: the current hue runs from white (left)
 * to full colour (right) and darkens to black downwards. A touch moves the marker and reports the
 * new saturation (x) and value (1 - y) to the listener.
 */
package com.zalledex.ringtone.util.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class HsvColorSquareView extends View {

    public interface OnSaturationValueChangedListener {
        void onSaturationValueChanged(float saturation, float value);
    }

    public float hue;
    public float saturation = 1f;
    public float value = 1f;
    private OnSaturationValueChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint marker = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HsvColorSquareView(Context context) {
        this(context, null);
    }

    public HsvColorSquareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        marker.setStyle(Paint.Style.STROKE);
        marker.setStrokeWidth(4f);
        marker.setColor(Color.WHITE);
    }

    public static float clamp(float f) {
        return Math.max(0f, Math.min(1f, f));
    }

    public void setHue(float hue) {
        this.hue = hue;
        invalidate();
    }

    public void setOnSaturationValueChangedListener(OnSaturationValueChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        int pure = Color.HSVToColor(new float[]{hue, 1f, 1f});
        paint.setShader(new LinearGradient(0, 0, w, 0, Color.WHITE, pure, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h, paint);
        paint.setShader(new LinearGradient(0, 0, 0, h, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h, paint);
        paint.setShader(null);
        canvas.drawCircle(saturation * w, (1f - value) * h, 12f, marker);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        saturation = clamp(event.getX() / getWidth());
        value = clamp(1f - event.getY() / getHeight());
        invalidate();
        if (listener != null) {
            listener.onSaturationValueChanged(saturation, value);
        }
        return true;
    }
}
