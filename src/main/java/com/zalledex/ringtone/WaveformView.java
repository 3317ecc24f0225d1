/*
 * The editor's waveform: one vertical line per pixel, from the loudest frame under that pixel,
 * brighter inside the selection, with a grid line and a time label every few seconds and the
 * playback position as a line. Zoom level 0 shows the most detail (2 pixels per frame); each level
 * above halves the pixels per frame. Positions are in pixels at the current zoom; the helpers
 * convert them to seconds, milliseconds and frames. Touches go to the host (the editor), flings
 * through app.ads.WaveformGestureListener.
 */
package com.zalledex.ringtone;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.ads.WaveformGestureListener;
import editor.WaveformListener;
import soundfile.SoundFile;

public class WaveformView extends View {
    public WaveformListener host;
    public SoundFile soundFile;
    public int zoomLevel;
    public int numZoomLevels;
    /** True once a sound is set and the conversions can be used. */
    public boolean initialized;
    /** True when the sound had frames to draw. */
    public boolean hasWaveform;
    /** Line heights (0..1000) per pixel at the current zoom, rebuilt when null. */
    public int[] heightsAtZoomLevel;
    public float density = 1.0f;
    public final Paint timecodePaint = new Paint();
    public final Paint selectedPaint = new Paint();
    public final Paint unselectedPaint = new Paint();
    public final Paint gridPaint = new Paint();
    public final Paint playbackPaint = new Paint();
    public int selectionStart;
    public int selectionEnd;
    public int offset;
    /** Playback position in pixels, or -1 for none. */
    public int playbackPos = -1;
    public final GestureDetector gestureDetector;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
        selectedPaint.setColor(Color.rgb(0x4f, 0xc3, 0xf7));
        unselectedPaint.setColor(Color.rgb(0x60, 0x7d, 0x8b));
        gridPaint.setColor(Color.rgb(0x45, 0x5a, 0x64));
        playbackPaint.setColor(Color.WHITE);
        timecodePaint.setColor(Color.WHITE);
        timecodePaint.setAntiAlias(true);
        timecodePaint.setTextSize(12);
        gestureDetector = new GestureDetector(context, new WaveformGestureListener(this));
    }

    public void setListener(WaveformListener listener) {
        host = listener;
    }

    /**
     * Takes a decoded sound; the zoom levels are chosen so that the last one shows the whole sound
     * in about 1000 pixels, and that level is the starting one.
     */
    public void setSoundFile(SoundFile sound) {
        soundFile = sound;
        hasWaveform = sound != null && sound.getNumFrames() > 0;
        int levels = 1;
        if (sound != null) {
            while (levels < 16 && sound.getNumFrames() * pixelsPerFrame(levels - 1) > 1000) {
                levels++;
            }
        }
        numZoomLevels = levels;
        zoomLevel = levels - 1;
        heightsAtZoomLevel = null;
        initialized = sound != null;
        invalidate();
    }

    private static double pixelsPerFrame(int level) {
        return 2.0 / (1 << level);
    }

    private double pixelsPerFrame() {
        return pixelsPerFrame(zoomLevel);
    }

    /** Waveform frames per second; 1 until a sound is set, so early calls stay harmless. */
    private double framesPerSecond() {
        if (soundFile == null || soundFile.getSampleRate() <= 0) {
            return 1.0;
        }
        return (double) soundFile.getSampleRate() / soundFile.getSamplesPerFrame();
    }

    public void setZoomLevel(int level) {
        while (zoomLevel > level && zoomLevel > 0) {
            zoomIn();
        }
        while (zoomLevel < level && zoomLevel < numZoomLevels - 1) {
            zoomOut();
        }
    }

    /** Doubles the scale, keeping the centre of the view in place. */
    public void zoomIn() {
        if (zoomLevel <= 0) {
            return;
        }
        zoomLevel--;
        selectionStart *= 2;
        selectionEnd *= 2;
        if (playbackPos >= 0) {
            playbackPos *= 2;
        }
        int half = getMeasuredWidth() / 2;
        offset = Math.max(0, Math.min(maxPos() - half, (offset + half) * 2 - half));
        heightsAtZoomLevel = null;
        invalidate();
    }

    /** Halves the scale, keeping the centre of the view in place. */
    public void zoomOut() {
        if (zoomLevel >= numZoomLevels - 1) {
            return;
        }
        zoomLevel++;
        selectionStart /= 2;
        selectionEnd /= 2;
        if (playbackPos >= 0) {
            playbackPos /= 2;
        }
        int half = getMeasuredWidth() / 2;
        offset = Math.max(0, Math.min(maxPos() - half, (offset + half) / 2 - half));
        heightsAtZoomLevel = null;
        invalidate();
    }

    /** Width of the whole sound in pixels at the current zoom. */
    public int maxPos() {
        if (soundFile == null) {
            return 0;
        }
        return (int) (soundFile.getNumFrames() * pixelsPerFrame());
    }

    public int getStart() {
        return selectionStart;
    }

    public int getEnd() {
        return selectionEnd;
    }

    public int getOffset() {
        return offset;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public double pixelsToSeconds(int pixels) {
        return pixels / pixelsPerFrame() / framesPerSecond();
    }

    public int secondsToPixels(double seconds) {
        return (int) (seconds * framesPerSecond() * pixelsPerFrame() + 0.5);
    }

    public int millisecsToPixels(int msecs) {
        return (int) (msecs * framesPerSecond() * pixelsPerFrame() / 1000.0 + 0.5);
    }

    public int pixelsToMillisecs(int pixels) {
        return (int) (pixels * 1000.0 / (pixelsPerFrame() * framesPerSecond()) + 0.5);
    }

    public int secondsToFrames(double seconds) {
        return (int) (seconds * framesPerSecond() + 0.5);
    }

    public void setPlayback(int pos) {
        playbackPos = pos;
    }

    /** Builds the line heights for the current zoom from the frame gains, scaled to the loudest. */
    private void computeHeights() {
        int width = maxPos();
        int[] gains = soundFile.getFrameGains();
        int numFrames = soundFile.getNumFrames();
        int maxGain = 1;
        for (int i = 0; i < numFrames; i++) {
            maxGain = Math.max(maxGain, gains[i]);
        }
        double ppf = pixelsPerFrame();
        int[] heights = new int[width];
        for (int x = 0; x < width; x++) {
            int from = (int) (x / ppf);
            int to = Math.max(from + 1, (int) ((x + 1) / ppf));
            int max = 0;
            for (int f = from; f < to && f < numFrames; f++) {
                max = Math.max(max, gains[f]);
            }
            heights[x] = (int) (1000L * max / maxGain);
        }
        heightsAtZoomLevel = heights;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (host == null) {
            return super.onTouchEvent(event);
        }
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                host.waveformTouchStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                host.waveformTouchMove(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                host.waveformTouchEnd();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (soundFile == null || !hasWaveform) {
            return;
        }
        if (heightsAtZoomLevel == null) {
            computeHeights();
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int centre = height / 2;
        int[] heights = heightsAtZoomLevel;
        int count = Math.min(width, heights.length - offset);

        // A grid line and label every 1, 5, 15 or 60 seconds, whichever leaves 50 dp or more.
        double pixelsPerSecond = framesPerSecond() * pixelsPerFrame();
        int step = 1;
        for (int candidate : new int[]{1, 5, 15, 60, 300}) {
            step = candidate;
            if (candidate * pixelsPerSecond >= 50 * density) {
                break;
            }
        }
        int firstSecond = (int) Math.ceil(pixelsToSeconds(offset) / step) * step;
        for (int second = firstSecond; ; second += step) {
            int x = secondsToPixels(second) - offset;
            if (x >= width) {
                break;
            }
            canvas.drawLine(x, 0, x, height, gridPaint);
            String label = second >= 60 ? (second / 60) + ":" + String.format("%02d", second % 60) : String.valueOf(second);
            canvas.drawText(label, x + 2 * density, timecodePaint.getTextSize(), timecodePaint);
        }

        for (int i = 0; i < count; i++) {
            int pos = i + offset;
            Paint paint = pos >= selectionStart && pos < selectionEnd ? selectedPaint : unselectedPaint;
            int h = (int) ((long) heights[pos] * (centre - 1) / 1000);
            canvas.drawLine(i, centre - h, i, centre + 1 + h, paint);
        }
        if (playbackPos >= offset && playbackPos < offset + width) {
            canvas.drawLine(playbackPos - offset, 0, playbackPos - offset, height, playbackPaint);
        }
        if (host != null) {
            host.waveformDraw();
        }
    }
}
