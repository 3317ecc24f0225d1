/*
 * Creates the threads for TTS work, named TTS-Preview for kind 0 and TTS-Background for any other
 * kind, both at normal priority.
 */
package app.listeners;

import com.zalledex.ringtone.tts.TextToSpeechActivity;

import java.util.concurrent.ThreadFactory;

public final class TtsThreadFactory implements ThreadFactory {

    public final int kind;

    public TtsThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable r) {
        switch (kind) {
            case 0: {
                int mode = TextToSpeechActivity.MODE_NONE;
                Thread t = new Thread(r, "TTS-Preview");
                t.setPriority(Thread.NORM_PRIORITY);
                return t;
            }
            // Any kind other than 0, negative values included, gets the background thread name.
            default: {
                int mode = TextToSpeechActivity.MODE_NONE;
                Thread t = new Thread(r, "TTS-Background");
                t.setPriority(Thread.NORM_PRIORITY);
                return t;
            }
        }
    }
}
