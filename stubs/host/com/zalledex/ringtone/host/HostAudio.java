/*
 * Sets up the host's audio stand-ins: MediaPlayer learns each source's duration from ffprobe (files,
 * open file descriptors, content URIs, and http URLs of the local ringtone server), and the microphone (AudioRecord)
 * reads a WAV file, converted by ffmpeg (once per AudioRecord) to the rate and channels the app records with,
 * followed by silence; each AudioRecord reads on through it in real time.
 */
package com.zalledex.ringtone.host;

import android.content.Context;
import android.media.AudioRecord;
import android.net.Uri;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;

public final class HostAudio {
    private HostAudio() {
    }

    static String key(DataSource source) {
        try {
            java.lang.reflect.Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            return (String) f.get(source);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** Duration in ms of a path or URL as ffprobe reads it; -1 when it holds no audio. */
    public static int durationMs(String pathOrUrl) {
        if (pathOrUrl == null) return -1;
        try {
            Map<String, String> info = Ffmpeg.probe(pathOrUrl);
            String d = info.get("duration");
            return d == null || d.equals("N/A") ? -1 : (int) Math.round(Double.parseDouble(d) * 1000);
        } catch (IOException | NumberFormatException e) {
            return -1;
        }
    }

    public static void install(Context context) {
        // an open file is known by the file it reads, as the media services know it
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            String path = Ffmpeg.pathOf(fd);
            return path != null ? path : fd.toString();
        });
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String key = key(source);
            if (key == null) return null;
            String path = key.startsWith("content:") || key.startsWith("file:") ? Ffmpeg.pathOf(context, Uri.parse(key)) : key;
            int ms = durationMs(path);
            return ms < 0 ? null : new ShadowMediaPlayer.MediaInfo(ms, 0);
        });
    }

    /** The microphone's WAV file (null: silence), also for MediaRecorder. */
    static File microphoneWav;

    /** The microphone plays this WAV file (then silence) to every AudioRecord. */
    public static void microphone(File wav) {
        microphoneWav = wav;
        // the host asks for the source on every read: each AudioRecord keeps its own
        Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> sources = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());
        ShadowAudioRecord.setSourceProvider(record -> sources.computeIfAbsent(record, r -> {
            byte[] pcm;
            try {
                pcm = Ffmpeg.run("ffmpeg", "-v", "quiet", "-i", wav.getAbsolutePath(), "-f", "s16le", "-acodec", "pcm_s16le",
                        "-ar", String.valueOf(record.getSampleRate()), "-ac", String.valueOf(record.getChannelCount()), "-");
            } catch (IOException e) {
                pcm = new byte[0];
            }
            ByteBuffer data = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN);
            long bytesPerSecond = 2L * record.getSampleRate() * record.getChannelCount();
            return new ShadowAudioRecord.AudioRecordSource() {
                private long startNanos;
                private long bytesRead;

                /** A blocking read returns when the microphone has heard that much: in real time. */
                private void pace(int bytes, boolean blocking) {
                    if (startNanos == 0) startNanos = System.nanoTime();
                    bytesRead += bytes;
                    long wait = startNanos + bytesRead * 1_000_000_000L / bytesPerSecond - System.nanoTime();
                    if (blocking && wait > 0) {
                        try {
                            Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }

                @Override
                public int readInByteArray(byte[] buf, int off, int size, boolean blocking) {
                    int n = Math.min(size, data.remaining());
                    data.get(buf, off, n);
                    java.util.Arrays.fill(buf, off + n, off + size, (byte) 0);
                    pace(size, blocking);
                    return size;
                }

                @Override
                public int readInShortArray(short[] buf, int off, int size, boolean blocking) {
                    int n = Math.min(size, data.remaining() / 2);
                    data.asShortBuffer().get(buf, off, n);
                    data.position(data.position() + n * 2);
                    java.util.Arrays.fill(buf, off + n, off + size, (short) 0);
                    pace(size * 2, blocking);
                    return size;
                }

                @Override
                public int readInDirectBuffer(ByteBuffer buf, int size, boolean blocking) {
                    byte[] tmp = new byte[size];
                    readInByteArray(tmp, 0, size, blocking);
                    buf.put(tmp);
                    return size;
                }
            };
        }));
    }
}
