/*
 * Background thread with two jobs chosen by kind. Kind 0 takes a RingdroidEditActivity and decides
 * whether MP3 seeking is accurate, either from a cached preference or by timing playback of a
 * silent temp file. It stores the answer in useSubsetPlayback, starts asynchronous preparation of
 * a MediaPlayer for the activity's sourceFile, and logs the result to analytics. Any other kind
 * takes a WeightedSlotMap and copies samples from its ShortBuffer into its AudioTrack, in chunks
 * the size of its slots array. Failures while creating the player are posted to the activity's
 * handler, not thrown.
 */
package app.ads;

import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;

import app.dispatch.DispatchRunnable;
import app.util.MemoryUtils;
import com.zalledex.ringtone.RingdroidEditActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ShortBuffer;
import java.util.Date;
import java.util.Random;

public final class ReadErrorHolder extends Thread {
    public final int kind;
    /**
     * Holds a RingdroidEditActivity for kind 0 or a WeightedSlotMap for any other kind; the cast
     * in run throws if the pairing is wrong.
     */
    public final Object target;

    public ReadErrorHolder(Object obj, int i) {
        super();
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        short[] buffer;
        switch (this.kind) {
            case 0:
                RingdroidEditActivity activity = (RingdroidEditActivity) this.target;
                boolean canSeek = false;
                SharedPreferences settings = activity.getPreferences(0);
                Log.i("Ringdroid", "Running CanSeekAccurately");
                // A missing date reads as 0, so now minus 0 exceeds the cache window and the first
                // run always goes on to test.
                boolean lastChecked = settings.getBoolean("seek_test_result", false);
                long lastCheckedAge = settings.getLong("seek_test_date", 0);
                long now = new Date().getTime();
                // 2592000000 ms is 30 days (30 × 86400000), so a result stored within that window
                // is reused without testing.
                if (now - lastCheckedAge < 2592000000L) {
                    Log.i("Ringdroid", "Fast MP3 seek result cached: " + lastChecked);
                    canSeek = lastChecked;
                } else if (MemoryUtils.isLowMemory(activity)) {
                    Log.i("Ringdroid", "Deferring seek test due to memory constraints, using cached/default result: " + lastChecked);
                    canSeek = lastChecked;
                } else {
                    String tempPath = activity.getFilesDir().getAbsolutePath() + "/silence" + new Random().nextLong() + ".mp3";
                    File tempFile = new File(tempPath);
                    try {
                        // If opening the random name read-only succeeds, the name is already
                        // taken; no test runs and canSeek stays false.
                        new RandomAccessFile(tempFile, "r");
                        Log.i("Ringdroid", "Couldn't find temporary filename");
                    } catch (Exception closeFileFail) {
                        Log.i("Ringdroid", "Writing " + tempPath);
                        // Plays a short silent MP3 and times it to see whether seeking is accurate.
                        seekTest: {
                            try {
                                tempFile.createNewFile();
                            } catch (Exception e5) {
                                Log.i("Ringdroid", "Couldn't output for writing");
                                // Breaking out of seekTest skips the preference writes at the end,
                                // so setup failures leave the cache untouched and canSeek false.
                                break seekTest;
                            }
                            try (FileOutputStream out = new FileOutputStream(tempFile)) {
                                // 80 blocks of 104 bytes give an 8320-byte file.
                                for (int i = 0; i < 80; i++) {
                                    out.write(SeekTestState.silence, 0, 104);
                                }
                            } catch (Exception e4) {
                                Log.i("Ringdroid", "Couldn't write temp silence file");
                                try {
                                    tempFile.delete();
                                } catch (Exception unused) {
                                }
                                break seekTest;
                            }
                            MediaPlayer player3 = null;
                            try {
                                Log.i("Ringdroid", "File written, starting to play");
                                player3 = new MediaPlayer();
                                player3.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                // Plays only bytes 7280 to 8320, the last ten 104-byte blocks (70
                                // × 104 = 7280, 10 × 104 = 1040), so playback starts 7280 bytes
                                // into the file.
                                try (FileInputStream in = new FileInputStream(tempPath)) {
                                    player3.setDataSource(in.getFD(), 7280, 1040);
                                }
                                Log.i("Ringdroid", "Preparing");
                                player3.prepare();
                                // Both timestamps are cleared before the listener is attached and
                                // playback starts, so values left from an earlier run cannot
                                // satisfy the checks below.
                                SeekTestState.startMillis = 0;
                                SeekTestState.endMillis = 0;
                                player3.setOnCompletionListener(new CompletionTimestampListener());
                                Log.i("Ringdroid", "Starting");
                                player3.start();
                                // Polls every 10 ms for up to 200 tries, about 2 seconds, and
                                // records the wall-clock time the first time the position moves
                                // past 0.
                                for (int i2 = 0; i2 < 200 && SeekTestState.startMillis == 0; i2++) {
                                    if (player3.getCurrentPosition() > 0) {
                                        Log.i("Ringdroid", "Started playing after " + (i2 * 10) + " ms");
                                        SeekTestState.startMillis = System.currentTimeMillis();
                                    }
                                    Thread.sleep(10);
                                }
                                if (SeekTestState.startMillis == 0) {
                                    Log.i("Ringdroid", "Never started playing.");
                                    Log.i("Ringdroid", "Fast MP3 seek disabled by default");
                                    try {
                                        tempFile.delete();
                                    } catch (Exception e2) {
                                    }
                                    SharedPreferences.Editor prefs = settings.edit();
                                    prefs.putLong("seek_test_date", now);
                                    prefs.putBoolean("seek_test_result", lastChecked);
                                    prefs.apply();
                                    break seekTest;
                                }
                                Log.i("Ringdroid", "Sleeping");
                                // Waits up to 300 × 10 ms, about 3 seconds, for endMillis to
                                // become nonzero; the position log is diagnostic only.
                                for (int i3 = 0; i3 < 300 && SeekTestState.endMillis == 0; i3++) {
                                    Log.i("Ringdroid", "Pos: " + player3.getCurrentPosition());
                                    Thread.sleep(10);
                                }
                                Log.i("Ringdroid", "Result: " + SeekTestState.startMillis + ", " + SeekTestState.endMillis);
                                long endTime = SeekTestState.endMillis;
                                long startTime = SeekTestState.startMillis;
                                // Seeking counts as accurate only if playback ended after it
                                // started and within 3000 ms. For example, start 1000 and end 1300
                                // give 300 ms and enable it, while an end of 0 after a timeout
                                // keeps the stored value.
                                if (endTime > startTime && endTime < startTime + 3000) {
                                    Log.i("Ringdroid", "Fast MP3 seek enabled: " + (endTime > startTime ? endTime - startTime : -1L));
                                    canSeek = true;
                                } else {
                                    Log.i("Ringdroid", "Fast MP3 seek disabled");
                                    canSeek = lastChecked;
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                Log.i("Ringdroid", "Couldn't play: " + e1.toString());
                                Log.i("Ringdroid", "Fast MP3 seek disabled by default");
                                try {
                                    tempFile.delete();
                                } catch (Exception e3) {
                                }
                                SharedPreferences.Editor prefs2 = settings.edit();
                                prefs2.putLong("seek_test_date", now);
                                prefs2.putBoolean("seek_test_result", lastChecked);
                                prefs2.apply();
                                break seekTest;
                            } finally {
                                if (player3 != null) {
                                    player3.release();
                                }
                            }
                            // Reached only when the timing ran to the end, so the new date is
                            // saved together with the measured or fallback result.
                            SharedPreferences.Editor prefs3 = settings.edit();
                            prefs3.putLong("seek_test_date", now);
                            prefs3.putBoolean("seek_test_result", canSeek);
                            prefs3.apply();
                            try {
                                tempFile.delete();
                            } catch (Exception e2) {
                            }
                        }
                    }
                }
                // Every path above reaches this point; canSeek is false unless the cache, the
                // low-memory fallback or the timing set it.
                activity.useSubsetPlayback = canSeek;
                System.out.println("Seek test done, creating media player.");
                String filename = activity.sourceFile.getAbsolutePath();
                try {
                    MediaPlayer player = new MediaPlayer();
                    AudioAttributes.Builder newAudioAttributesBuilder = new AudioAttributes.Builder();
                    newAudioAttributesBuilder.setContentType(2);
                    newAudioAttributesBuilder.setUsage(1);
                    player.setAudioAttributes(newAudioAttributesBuilder.build());
                    player.setDataSource(filename);
                    // Preparation is asynchronous; PlayerPreparedListener is built around this
                    // thread object and is invoked when prepareAsync completes.
                    player.setOnPreparedListener(new PlayerPreparedListener(this));
                    player.prepareAsync();
                } catch (IOException | IllegalArgumentException | IllegalStateException e) {
                    // The failure is posted to the activity's handler with kind 7 instead of being
                    // handled on this thread.
                    DispatchRunnable runAfterReleaseFailure = new DispatchRunnable(this, e, 7, false);
                    activity.handler.post(runAfterReleaseFailure);
                }
                // Logged whether or not player creation succeeded.
                Bundle params = new Bundle();
                params.putString("Result", String.valueOf(activity.useSubsetPlayback));
                activity.analytics.logEvent("SeekAccurate", params);
                return;
            default:
                // Every input comes from the map: slots is the reusable short array, cursor and
                // head bound the range in units of capacity, owner is the ShortBuffer and track is
                // the AudioTrack.
                WeightedSlotMap slotMap = (WeightedSlotMap) this.target;
                short[] audio = (short[]) slotMap.slots;
                int channel = slotMap.cursor;
                int channelLength = slotMap.capacity;
                ShortBuffer shortBuffer = (ShortBuffer) slotMap.owner;
                ((Buffer) shortBuffer).position(channel * channelLength);
                // The copy runs from cursor × capacity up to head × capacity; for example, cursor
                // 2, head 4 and capacity 1000 copy shorts 2000 to 3999.
                int channelEnd = slotMap.head * channelLength;
                // Stops when the range is fully copied or when wrapped reads false, checked again
                // before every write.
                while (shortBuffer.position() < channelEnd && slotMap.wrapped) {
                    int copyBytes = channelEnd - shortBuffer.position();
                    if (copyBytes >= audio.length) {
                        shortBuffer.get(audio);
                        buffer = audio;
                    } else {
                        // A short final chunk first zero-fills the array tail, so the full-length
                        // write below pads with silence; for example, length 1024 with 300 left
                        // fills indices 0 to 299 and zeroes 300 to 1023.
                        int zeroPos = copyBytes;
                        while (zeroPos < audio.length) {
                            audio[zeroPos] = 0;
                            zeroPos++;
                        }
                        shortBuffer.get(audio, 0, copyBytes);
                        buffer = audio;
                    }
                    ((AudioTrack) slotMap.track).write(buffer, 0, buffer.length);
                }
                return;
        }
    }
}
