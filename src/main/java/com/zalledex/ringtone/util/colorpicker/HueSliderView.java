/*
 * The hue bar of the colour picker dialog: the colour wheel laid out from left (0 degrees) to
 * right (360 degrees). A touch moves the marker and reports the new hue to the listener.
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

public class HueSliderView extends View {

    public interface OnHueChangeListener {
        void onHueChanged(float hue);
    }

    public float hue;
    private OnHueChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint marker = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HueSliderView(Context context) {
        this(context, null);
    }

    public HueSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        marker.setStyle(Paint.Style.STROKE);
        marker.setStrokeWidth(4f);
        marker.setColor(Color.WHITE);
    }

    public void setHue(float hue) {
        this.hue = Math.max(0f, Math.min(360f, hue));
        invalidate();
    }

    public void setOnHueChangeListener(OnHueChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        int[] colors = new int[7];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
        }
        paint.setShader(new LinearGradient(0, 0, w, 0, colors, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h, paint);
        float x = hue / 360f * w;
        canvas.drawRect(x - 3f, 0, x + 3f, h, marker);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0) {
            return false;
        }
        setHue(event.getX() / getWidth() * 360f);
        if (listener != null) {
            listener.onHueChanged(hue);
        }
        return true;
    }
}
