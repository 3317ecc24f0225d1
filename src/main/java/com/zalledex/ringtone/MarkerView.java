/*
 * A start or end marker over the editor's waveform: an image that can take focus, be dragged, and
 * be nudged with the arrow keys. Everything it sees goes to its MarkerListener (the editor).
 */
package com.zalledex.ringtone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import editor.MarkerListener;

/**
 * The marker stays inert until setListener gives it a listener.
 */
public class MarkerView extends AppCompatImageView {
    public MarkerListener listener;
    /** Each repeated arrow-key press moves one pixel more, up to 20. */
    public int keyVelocity;

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
    }

    public void setListener(MarkerListener markerListener) {
        listener = markerListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Taking focus on touch lets the arrow keys then move the marker last touched.
                requestFocus();
                // Raw X is in screen coordinates, which do not shift as the dragged marker itself
                // moves.
                listener.markerTouchStart(this, event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.markerTouchMove(this, event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
            // A cancelled gesture ends the drag the same way as lifting the finger.
            case MotionEvent.ACTION_CANCEL:
                listener.markerTouchEnd(this);
                break;
            default:
                break;
        }
        // Consuming every event keeps the later move and up events coming to this view.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (listener != null && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            // A first press moves 1 pixel. Repeats move 2, 3, and so on up to 20, and a key
            // release resets the count to 0.
            keyVelocity = event.getRepeatCount() == 0 ? 1 : Math.min(20, keyVelocity + 1);
            listener.markerKeyMove(this, keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -keyVelocity : keyVelocity);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (listener != null && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            keyVelocity = 0;
            // Releasing an arrow key ends the move through the same callback as lifting a finger.
            listener.markerTouchEnd(this);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
