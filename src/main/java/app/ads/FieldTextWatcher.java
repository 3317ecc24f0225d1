/*
 * Text watcher whose kind, chosen at construction, decides what an edit does. Kind 0 turns the
 * edit activity's start and end time fields into waveform positions, kind 1 runs the target as
 * a ScreenTaskRunnable, and any other kind reads a hex colour into ColorPickerActivity. Only
 * afterTextChanged acts, and the target must be of the class its kind expects, since it is cast
 * without a check.
 */
package app.ads;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

import app.dispatch.ScreenTaskRunnable;

import com.zalledex.ringtone.RingdroidEditActivity;
import com.zalledex.ringtone.util.ColorPickerActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class FieldTextWatcher implements TextWatcher {

    public final int kind;
    public final Object target;

    public FieldTextWatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    private void beforeTimeTextChanged(CharSequence cs, int start, int before, int count) {

    }

    private void onTimeTextChanged(CharSequence cs, int start, int before, int count) {

    }

    private void beforeAnimationTextChanged(CharSequence cs, int start, int before, int count) {

    }

    private void onAnimationTextChanged(CharSequence cs, int start, int before, int count) {

    }

    private void beforeHexTextChanged(CharSequence cs, int start, int before, int count) {

    }

    private void onHexTextChanged(CharSequence cs, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence cs, int start, int before, int count) {
        int kind = this.kind;
    }

    @Override
    public void onTextChanged(CharSequence cs, int start, int before, int count) {
        int kind = this.kind;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        switch (kind) {
            case 0: {
                long l = System.currentTimeMillis();
                RingdroidEditActivity activity = (RingdroidEditActivity) target;
                // ignore changes that follow each other within 50 ms
                if (l - activity.lastActionTime < 50L) {
                    // A skipped change is run again once the interval has passed, so the last
                    // text typed still reaches the position.
                    activity.startText.postDelayed(() -> afterTextChanged(editable), 50L);
                    break;
                }

                activity.lastActionTime = l;
                // Only a field that has focus is read, so a change in a field without focus leaves
                // its position alone.
                if (activity.startText.hasFocus()) {
                    // Text that fails to parse leaves startPosition as it was, because parsing
                    // throws before the assignment and the exception is caught.
                    try {
                        RingdroidEditActivity activity1 = activity;
                        activity1.startPosition = activity1.waveform.secondsToPixels(Double.parseDouble(activity.startText.getText().toString()));
                        // A start past the maximum or past the end is pulled back to the smaller
                        // of endPosition and maxPosition, and the text is rewritten to match in
                        // "#.##" form.
                        if (activity.startPosition > activity.maxPosition || activity.startPosition > activity.endPosition) {
                            activity.startPosition = Math.min(activity.endPosition, activity.maxPosition);
                            activity.startText.setText((new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US))).format(activity.waveform.pixelsToSeconds(activity.startPosition)));
                        }
                        activity.updateDisplay();
                    } catch (NumberFormatException _ex) {
                    } catch (NullPointerException _ex) {
                    }
                }

                if (activity.endText.hasFocus()) {
                    try {
                        activity.endPosition = activity.waveform.secondsToPixels(Double.parseDouble(activity.endText.getText().toString()));
                        // The end is clamped only to maxPosition; it is not checked against the
                        // start.
                        if (activity.endPosition > activity.maxPosition) {
                            activity.endPosition = activity.maxPosition;
                            activity.endText.setText((new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US))).format(activity.waveform.pixelsToSeconds(activity.endPosition)));
                        }
                        activity.updateDisplay();
                    } catch (NumberFormatException _ex) {
                    } catch (NullPointerException _ex) {
                    }
                }
                break;
            }
            case 1:
                ((ScreenTaskRunnable) this.target).run();
                break;
            default: {
                ColorPickerActivity cp = (ColorPickerActivity) this.target;
                // Both flags stop the watcher from acting on text the picker writes itself;
                // userEditingHex is raised around updateColorViews, so any change that call makes
                // to this field returns here at once.
                if (!cp.isSettingHexText && !cp.userEditingHex) {
                    String trimmed = null;
                    String editText = null;
                    trimmed = editText = editable.toString().trim();
                    if (!trimmed.isEmpty()) {
                        try {
                            if (trimmed.startsWith("#")) {
                                trimmed = editText.substring(1);
                            }
                            // Only six hex digits are accepted, with or without a leading #; e.g.
                            // "#ff8800" becomes "ff8800", is re-prefixed and yields red 255, green
                            // 136, blue 0, while "#f80" is ignored.
                            if (trimmed.length() == 6) {
                                trimmed = "#".concat(trimmed);
                                // Invalid digits make Color.parseColor throw
                                // IllegalArgumentException, which is caught, so the colour stays
                                // as it was.
                                int parsedColor = Color.parseColor(trimmed);
                                cp.red = Color.red(parsedColor);
                                cp.green = Color.green(parsedColor);
                                cp.blue = Color.blue(parsedColor);
                                cp.userEditingHex = true;
                                cp.updateColorViews();
                                cp.userEditingHex = false;
                            }
                        }
                        catch (IllegalArgumentException _ex) {
                        }
                    }
                }
            }
        }
    }
}
