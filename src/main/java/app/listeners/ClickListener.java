/*
 * Routes clicks from the text-to-speech screen by a mode fixed at construction: 0 clears the text,
 * 1 opens an audio picker only while background music is enabled, 2 opens a save dialog, and any
 * other value toggles the preview. For saving, it derives a default name from the entered text,
 * falling back to a timestamp, and binds a DialogClickListener to the save button with the name
 * field and the text. The toggle path stops or starts the preview on the activity, then refreshes
 * the play button either way.
 */
package app.listeners;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zalledex.ringtone.R;
import com.zalledex.ringtone.tts.TextToSpeechActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ClickListener implements View.OnClickListener {
    public final int mode;
    public final TextToSpeechActivity activity;

    public ClickListener(TextToSpeechActivity textToSpeechActivity, int i) {
        this.mode = i;
        this.activity = textToSpeechActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                activity.textInput.setText("");
                break;
            case 1:
                if (activity.bgmEnabledFlag) {
                    activity.bgmPicker.launch(new String[]{"audio/*"});
                }
                break;
            case 2: {
                String suggestedName = "";
                String text = activity.getInputText();
                // Empty or null text never opens the dialog; only a warning is shown.
                if (TextUtils.isEmpty(text)) {
                    activity.showWarning(activity.getString(R.string.tts_error_empty_text));
                } else {
                    TextInputLayout inputLayout = new TextInputLayout(activity);
                    inputLayout.setHint(activity.getString(R.string.tts_save_name_hint));
                    TextView nameInput = new TextInputEditText(inputLayout.getContext());
                    if (text != null) {
                        // Collapses every whitespace run to one space and trims, so "  Hello\n
                        // world " becomes "Hello world" and split(" ") below yields no empty
                        // words.
                        String collapsed = text.replaceAll("\\s+", " ").trim();
                        if (!collapsed.isEmpty()) {
                            String candidate;
                            if (collapsed.contains(" ")) {
                                // Up to six words without surrounding punctuation, stopping once 24 chars are reached
                                String[] words = collapsed.split(" ");
                                StringBuilder builder = new StringBuilder();
                                // At most the first six words are looked at, even if the text is
                                // short.
                                int limit = Math.min(words.length, 6);
                                for (int index = 0; index < limit; index++) {
                                    if (!words[index].isEmpty()) {
                                        // Strips leading and trailing ASCII punctuation, so
                                        // "(Hi!)" becomes "Hi"; a word made only of punctuation
                                        // ends up empty and is skipped without adding a separator.
                                        String word = words[index].replaceAll("^[\\p{Punct}]+|[\\p{Punct}]+$", "");
                                        if (!word.isEmpty()) {
                                            if (builder.length() > 0) {
                                                builder.append(' ');
                                            }
                                            builder.append(word);
                                            // The length check runs after appending, so the result
                                            // can pass 24: "Good morning everyone here" reaches 21
                                            // after three words, then 26 with "here", and stops
                                            // there.
                                            if (builder.length() >= 24) {
                                                break;
                                            }
                                        }
                                    }
                                }
                                candidate = builder.toString();
                            } else {
                                // A single word is cut to its first 12 code points, counted by
                                // code point so a surrogate pair is never split;
                                // "Supercalifragilistic" becomes "Supercalifra".
                                candidate = collapsed.substring(0,
                                        collapsed.offsetByCodePoints(0, Math.min(collapsed.codePointCount(0, collapsed.length()), 12)));
                            }
                            // Keep letters, digits and combining marks; whitespace, '_' and '-' become single spaces
                            StringBuilder sanitized = new StringBuilder(candidate.length());
                            // Walks the candidate by code point, advancing by one or two chars per
                            // step.
                            int offset = 0;
                            boolean lastWasSpace = false;
                            while (offset < candidate.length()) {
                                int codePoint = candidate.codePointAt(offset);
                                offset += Character.charCount(codePoint);
                                if (!Character.isLetterOrDigit(codePoint)) {
                                    int type = Character.getType(codePoint);
                                    // getType values 6, 7 and 8 are Character's NON_SPACING_MARK,
                                    // ENCLOSING_MARK and COMBINING_SPACING_MARK, which are kept
                                    // like letters.
                                    if (type != 6 && type != 8 && type != 7) {
                                        // By operator precedence, any other symbol is dropped
                                        // outright, and a separator (whitespace, 95 '_', 45 '-')
                                        // is dropped when it follows another or comes first; so
                                        // "-a_-b" becomes "a b".
                                        if (!Character.isWhitespace(codePoint) && codePoint != 95
                                                && codePoint != 45 || lastWasSpace || sanitized.length() <= 0) {
                                            continue;
                                        }
                                        sanitized.append(' ');
                                        lastWasSpace = true;
                                        continue;
                                    }
                                }
                                // Letters, digits and marks reset the flag so the next separator
                                // may add one space again.
                                sanitized.appendCodePoint(codePoint);
                                lastWasSpace = false;
                            }
                            // Trimming removes a trailing space left by a final separator.
                            String cleaned = sanitized.toString().replaceAll("\\s+", " ").trim();
                            if (!cleaned.isEmpty()) {
                                // Caps the name at 30 code points and trims again, since the cut
                                // can land just after a space.
                                suggestedName = cleaned.substring(0,
                                        cleaned.offsetByCodePoints(0, Math.min(cleaned.codePointCount(0, cleaned.length()), 30)))
                                        .trim();
                            }
                        }
                    }
                    // When sanitizing leaves nothing, for example text made only of symbols, the
                    // default is "TTS_" plus the current local time as yyyyMMdd_HHmmss.
                    nameInput.setText(TextUtils.isEmpty(suggestedName)
                            ? "TTS_"
                            + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) : suggestedName);
                    inputLayout.addView(nameInput);
                    int margin = activity.getResources().getDimensionPixelSize(R.dimen.text_margin);
                    FrameLayout container = new FrameLayout(activity);
                    // Pads the field by text_margin on the left, top and right, with no bottom
                    // padding.
                    container.setPadding(margin, margin, margin, 0);
                    container.addView(inputLayout);
                    // The save button receives the unsanitized text; the cancel button has no
                    // listener and just dismisses the dialog.
                    activity.showDialog(new MaterialAlertDialogBuilder(activity).setTitle(R.string.tts_save_dialog_title).setView(container)
                            .setPositiveButton(R.string.tts_save, new DialogClickListener(activity, nameInput, text, 0))
                            .setNegativeButton(android.R.string.cancel, null), "TextToSpeechActivity");
                }
                break;
            }
            default:
                if (activity.isPreviewPlaying()) {
                    // The counter is bumped only on the stop path, before stopPreview runs;
                    // starting leaves it as is.
                    activity.requestCounter.incrementAndGet();
                    activity.stopPreview(true);
                } else {
                    activity.startPreview();
                }
                activity.updatePlayButton();
                break;
        }
    }
}
