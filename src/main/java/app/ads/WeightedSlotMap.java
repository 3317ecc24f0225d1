/*
 * Serves two roles picked by the constructor, with the same fields reused under different
 * meanings. In mode 0 it streams a 16-bit sample buffer through an AudioTrack: seek turns
 * milliseconds into a start frame and starts a ReadErrorHolder, stop joins that thread, and a
 * TrackMarkerListener reacts when the end marker is reached. Mode 1 (a ConstraintLayout solver
 * list) is left out of the app; see src/libinternal.
 */
package app.ads;

import android.media.AudioTrack;

import soundfile.SoundFile;

import java.nio.ShortBuffer;

public final class WeightedSlotMap {
    // 0: plays a sample buffer through an AudioTrack; 1: linked list of weighted variables
    public final int mode;
    /**
     * Mode 0: channel count. Mode 1: length of the three parallel arrays, doubled when they are
     * full.
     */
    public int capacity;
    /**
     * Mode 0: sample rate. Mode 1: number of linked entries, which also limits every list walk to
     * at most that many steps.
     */
    public int count;
    /**
     * Mode 0: frame where playback starts. Mode 1: hint for the array index the next insert should
     * use.
     */
    public int cursor;
    /**
     * Mode 0: total frame count. Mode 1: index of the first list entry, or -1 when the list is
     * empty.
     */
    public int head;
    /**
     * Mode 0: the running PlaybackThread, or null. Mode 1: the next-index array, where -1 ends the
     * list.
     */
    public Object links;
    /**
     * Mode 0: the sample buffer. Mode 1: the a_2 that is handed to f_2.a and f_2.b.
     */
    public final Object owner;
    /**
     * Mode 0: short scratch buffer sized for the track. Mode 1: the key of each entry, with -1
     * marking a slot freed by remove.
     */
    public Object slots;
    /**
     * Mode 0: the AudioTrack. Mode 1: the c_2 whose p array maps keys back to f_2 objects.
     */
    public final Object track;
    /**
     * Mode 0: may hold the MultiTypeWrapper that TrackMarkerListener reads. Mode 1: the weight of
     * each entry.
     */
    public Object weights;
    /**
     * Mode 0: false after stop, and set true by seek before playback restarts. Mode 1: true once
     * cursor has reached the array end, after which free slots must be searched for.
     */
    public boolean wrapped;

    public WeightedSlotMap(SoundFile audioSource) {
        this.mode = 0;
        ShortBuffer buffer = audioSource.buffer();
        int sampleRate = audioSource.sampleRate();
        int channelMask = audioSource.channelCount();
        int frameCount = audioSource.frameCount();
        this.owner = buffer;
        this.count = sampleRate;
        this.capacity = channelMask;
        this.head = frameCount;
        this.cursor = 0;
        // The buffer size in bytes is the larger of the platform minimum and channels × rate × 2,
        // which is one second of 16-bit samples. For 44100 Hz stereo that is 176400 bytes, so
        // slots becomes a short[88200].
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelMask == 1 ? 4 : 12, 2);
        int i = channelMask * sampleRate * 2;
        if (minBufferSize < i) {
            minBufferSize = i;
        }
        short[] sArr = new short[minBufferSize / 2];
        this.slots = sArr;
        AudioTrack audioTrack = new AudioTrack(3, sampleRate, channelMask == 1 ? 4 : 12, 2, sArr.length * 2, 1);
        this.track = audioTrack;
        // The marker is placed on the last frame, so the listener fires once the whole buffer has
        // played. seek moves the marker whenever playback restarts from a later frame.
        audioTrack.setNotificationMarkerPosition(frameCount - 1);
        ((AudioTrack) this.track).setPlaybackPositionUpdateListener(new TrackMarkerListener(this));
        this.links = null;
        this.wrapped = true;
        this.weights = null;
    }

    /**
     * Mode 0 only. Converts frames to milliseconds using count as the sample rate, and adds the
     * seek start because the track's head position counts from where playback restarted. At 44100
     * Hz, a head position of 22050 plus a cursor of 44100 gives 1500 ms.
     */
    public final int getCurrentPosition() {
        return (int) (1000.0d / this.count * (((AudioTrack) this.track).getPlaybackHeadPosition() + this.cursor));
    }

    /**
     * Mode 0 only: true only while the track's play state equals 3. stop also acts on state 2.
     */
    public final boolean isPlaying() {
        return ((AudioTrack) this.track).getPlayState() == 3;
    }

    /**
     * Mode 0 only. Turns a millisecond offset into a start frame, so 500 ms at 44100 Hz gives
     * 22050, and clamps it to the frame count. The marker is set relative to that start so it
     * still lands on the last frame. Playback restarts only if it was running before the call, and
     * the new ReadErrorHolder is kept in links so that stop can join it.
     */
    public final void seekTo(int i) {
        AudioTrack audioTrack = (AudioTrack) this.track;
        boolean isPlaying = isPlaying();
        // stop joins any running playback thread, so cursor is changed only after that thread has
        // ended.
        stop();
        int i2 = (int) ((this.count / 1000.0d) * i);
        this.cursor = i2;
        int i3 = this.head;
        if (i2 > i3) {
            this.cursor = i3;
        }
        audioTrack.setNotificationMarkerPosition((i3 - 1) - this.cursor);
        if (isPlaying && !isPlaying()) {
            this.wrapped = true;
            audioTrack.flush();
            audioTrack.play();
            Thread playbackThread = new ReadErrorHolder(this, 1);
            this.links = playbackThread;
            playbackThread.start();
        }
    }

    /**
     * Mode 0 only. Returns at once unless the play state is 3 or 2. Otherwise it clears wrapped,
     * pauses and stops the track, waits for the playback thread to finish, and flushes queued
     * data. An interrupt during the join is swallowed, and the thread reference is dropped anyway.
     */
    public final void stop() {
        AudioTrack audioTrack = (AudioTrack) this.track;
        if (!isPlaying() && audioTrack.getPlayState() != 2) {
            return;
        }
        this.wrapped = false;
        audioTrack.pause();
        audioTrack.stop();
        Thread thread = (ReadErrorHolder) this.links;
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException unused) {
            }
            this.links = null;
        }
        audioTrack.flush();
    }

}
