/*
 * Serves two roles picked by the constructor, with the same fields reused under different
 * meanings. In mode 0 it streams a 16-bit sample buffer through an AudioTrack: seek turns
 * milliseconds into a start frame and starts a PlaybackThread, stop joins that thread, and a
 * TrackMarkerListener reacts when the end marker is reached. In mode 1 it keeps a singly linked
 * list of weights in ascending order of f_2.n, held in parallel slots, weights and links arrays
 * that double when full; set, adjust and remove edit the list and keep each f_2's w in step. Most
 * methods work in only one mode.
 */
package app.ads;

import android.media.AudioTrack;

import a0.c_2;
import soundfile.AudioSource;
import x.a_2;
import x.f_2;

import java.nio.ShortBuffer;
import java.util.Arrays;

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

    public WeightedSlotMap(AudioSource audioSource) {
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
     * Adds delta to the weight stored under channelRef.n. If no entry exists it inserts one in key
     * order, and if the sum ends up within ±0.001 of zero it unlinks the entry. A delta that small
     * is ignored entirely.
     */
    public final void adjust(f_2 channelRef, float delta, boolean needsCallback) {
        a_2 observer = (a_2) this.owner;
        if (delta > -0.001f && delta < 0.001f) {
            return;
        }
        int i = this.head;
        if (i != -1) {
            int i2 = 0;
            int i3 = -1;
            // During the walk, i3 records the last entry whose key is below the new key. Because
            // the keys ascend, that is the entry just before the spot where a new key belongs.
            while (i != -1 && i2 < this.count) {
                int[] iArr = (int[]) this.slots;
                int i4 = iArr[i];
                int i5 = channelRef.n;
                if (i4 == i5) {
                    float[] fArr = (float[]) this.weights;
                    float f3 = fArr[i] + delta;
                    // Snapping near-zero sums to exactly 0 keeps the removal test reliable. For
                    // example, a weight of 0.5 plus a delta of -0.4995 gives 0.0005, which becomes
                    // 0 and removes the entry.
                    if (f3 > -0.001f && f3 < 0.001f) {
                        f3 = 0.0f;
                    }
                    fArr[i] = f3;
                    if (f3 == 0.0f) {
                        // To unlink, the head moves on, or the predecessor skips the entry. i3 is
                        // the direct predecessor here because every earlier key is smaller.
                        int i6 = this.head;
                        int[] iArr2 = (int[]) this.links;
                        if (i == i6) {
                            this.head = iArr2[i];
                        } else {
                            iArr2[i3] = iArr2[i];
                        }
                        if (needsCallback) {
                            channelRef.b(observer);
                        }
                        // Once the map is wrapped, the freed index becomes the hint for the next
                        // insert.
                        if (this.wrapped) {
                            this.cursor = i;
                        }
                        channelRef.w--;
                        this.count--;
                        return;
                    }
                    return;
                }
                if (iArr[i] < i5) {
                    i3 = i;
                }
                i = ((int[]) this.links)[i];
                i2++;
            }
            // Choosing an index for the new entry: before wrapping, the slot after cursor is
            // unused. After wrapping, cursor is reused only if its key is -1; otherwise the array
            // is scanned for a -1 key, but only while count shows there is room.
            int i7 = this.cursor + 1;
            if (this.wrapped) {
                if (((int[]) this.slots)[this.cursor] != -1) {
                    i7 = ((int[]) this.slots).length;
                } else {
                    i7 = this.cursor;
                }
            }
            int[] iArr3 = (int[]) this.slots;
            if (i7 >= iArr3.length && this.count < iArr3.length) {
                int i8 = 0;
                while (true) {
                    int[] iArr4 = (int[]) this.slots;
                    if (i8 >= iArr4.length) {
                        break;
                    }
                    if (iArr4[i8] == -1) {
                        i7 = i8;
                        break;
                    }
                    i8++;
                }
            }
            int[] iArr5 = (int[]) this.slots;
            // If no free slot is found, the entry goes at the old length and all three arrays
            // double, for example from 8 to 16. cursor is moved to the last old index so that the
            // next insert continues after it.
            if (i7 >= iArr5.length) {
                i7 = iArr5.length;
                this.capacity *= 2;
                this.wrapped = false;
                this.cursor = i7 - 1;
                this.weights = Arrays.copyOf((float[]) this.weights, this.capacity);
                this.slots = Arrays.copyOf((int[]) this.slots, this.capacity);
                this.links = Arrays.copyOf((int[]) this.links, this.capacity);
            }
            ((int[]) this.slots)[i7] = channelRef.n;
            ((float[]) this.weights)[i7] = delta;
            // The new entry is linked after the predecessor found during the walk, or at the head
            // when every key is larger, so the keys stay in ascending order.
            if (i3 != -1) {
                int[] iArr6 = (int[]) this.links;
                iArr6[i7] = iArr6[i3];
                iArr6[i3] = i7;
            } else {
                int[] iArr7 = (int[]) this.links;
                iArr7[i7] = this.head;
                this.head = i7;
            }
            // Every new entry increments channelRef.w and passes the observer to channelRef.a. The
            // removal paths reverse this with w-- and b.
            channelRef.w++;
            channelRef.a(observer);
            this.count++;
            if (!this.wrapped) {
                this.cursor++;
            }
            // When cursor passes the array end, the map switches to wrapped and keeps cursor on
            // the last index.
            if (this.cursor >= ((int[]) this.slots).length) {
                this.wrapped = true;
                this.cursor = ((int[]) this.slots).length - 1;
                return;
            }
            return;
        }
        // When the list is empty, the entry always goes to index 0 and becomes a one-element list.
        this.head = 0;
        ((float[]) this.weights)[0] = delta;
        ((int[]) this.slots)[0] = channelRef.n;
        ((int[]) this.links)[0] = -1;
        channelRef.w++;
        channelRef.a(observer);
        this.count++;
        if (!this.wrapped) {
            int i9 = this.cursor + 1;
            this.cursor = i9;
            if (i9 >= ((int[]) this.slots).length) {
                this.wrapped = true;
                this.cursor = ((int[]) this.slots).length - 1;
            }
        }
    }

    /**
     * Calls b on the f_2 of every linked entry, looked up through c_2.p, skipping null entries,
     * and then resets the list to empty. The arrays keep their old contents and w is not
     * decremented. With cursor at -1 and wrapped false, the next insert starts again from index 0.
     */
    public final void clear() {
        int i = this.head;
        int i2 = 0;
        while (i != -1 && i2 < this.count) {
            f_2 channelRef = ((f_2[]) ((c_2) this.track).p)[((int[]) this.slots)[i]];
            if (channelRef != null) {
                channelRef.b((a_2) this.owner);
            }
            i = ((int[]) this.links)[i];
            i2++;
        }
        this.head = -1;
        this.cursor = -1;
        this.wrapped = false;
        this.count = 0;
    }

    /**
     * Walks the list in order and returns 0 when the key is absent. set and adjust never store a
     * weight of zero.
     */
    public final float weightOf(f_2 channelRef) {
        int i = this.head;
        int i2 = 0;
        while (i != -1 && i2 < this.count) {
            if (((int[]) this.slots)[i] == channelRef.n) {
                return ((float[]) this.weights)[i];
            }
            i = ((int[]) this.links)[i];
            i2++;
        }
        return 0.0f;
    }

    /**
     * Mode 0 only. Converts frames to milliseconds using count as the sample rate, and adds the
     * seek start because the track's head position counts from where playback restarted. At 44100
     * Hz, a head position of 22050 plus a cursor of 44100 gives 1500 ms.
     */
    public final int playbackPosition() {
        return (int) (1000.0d / this.count * (((AudioTrack) this.track).getPlaybackHeadPosition() + this.cursor));
    }

    public final int size() {
        return this.count;
    }

    /**
     * Returns the f_2 at 0-based position i in key order, found through c_2.p, or null when i is
     * out of range.
     */
    public final f_2 itemAt(int i) {
        int i2 = this.head;
        int i3 = 0;
        while (i2 != -1 && i3 < this.count) {
            if (i3 == i) {
                return ((f_2[]) ((c_2) this.track).p)[((int[]) this.slots)[i2]];
            }
            i2 = ((int[]) this.links)[i2];
            i3++;
        }
        return null;
    }

    /**
     * Uses the same walk as itemAt, but returns the weight, or 0 for a position that is out of
     * range.
     */
    public final float weightAt(int i) {
        int i2 = this.head;
        int i3 = 0;
        while (i2 != -1 && i3 < this.count) {
            if (i3 == i) {
                return ((float[]) this.weights)[i2];
            }
            i2 = ((int[]) this.links)[i2];
            i3++;
        }
        return 0.0f;
    }

    /**
     * Mode 0 only: true only while the track's play state equals 3. stop also acts on state 2.
     */
    public final boolean isPlaying() {
        return ((AudioTrack) this.track).getPlayState() == 3;
    }

    /**
     * Replaces the weight stored under channelRef.n. A weight of zero removes the entry instead,
     * and a missing key is inserted in ascending order in the same way as in adjust.
     */
    public final void set(f_2 channelRef, float f3) {
        a_2 observer = (a_2) this.owner;
        if (f3 == 0.0f) {
            remove(channelRef, true);
            return;
        }
        int i = this.head;
        if (i == -1) {
            this.head = 0;
            ((float[]) this.weights)[0] = f3;
            ((int[]) this.slots)[0] = channelRef.n;
            ((int[]) this.links)[0] = -1;
            channelRef.w++;
            channelRef.a(observer);
            this.count++;
            if (!this.wrapped) {
                int i2 = this.cursor + 1;
                this.cursor = i2;
                if (i2 >= ((int[]) this.slots).length) {
                    this.wrapped = true;
                    this.cursor = ((int[]) this.slots).length - 1;
                    return;
                }
                return;
            }
            return;
        }
        int i3 = 0;
        int i4 = -1;
        while (i != -1 && i3 < this.count) {
            int[] iArr = (int[]) this.slots;
            int i5 = iArr[i];
            int i6 = channelRef.n;
            // For an existing key only the weight changes, so w and the observer are left alone.
            if (i5 == i6) {
                ((float[]) this.weights)[i] = f3;
                return;
            }
            if (iArr[i] < i6) {
                i4 = i;
            }
            i = ((int[]) this.links)[i];
            i3++;
        }
        int i7 = this.cursor + 1;
        if (this.wrapped) {
            if (((int[]) this.slots)[this.cursor] != -1) {
                i7 = ((int[]) this.slots).length;
            } else {
                i7 = this.cursor;
            }
        }
        int[] iArr2 = (int[]) this.slots;
        if (i7 >= iArr2.length && this.count < iArr2.length) {
            int i8 = 0;
            while (true) {
                int[] iArr3 = (int[]) this.slots;
                if (i8 >= iArr3.length) {
                    break;
                }
                if (iArr3[i8] == -1) {
                    i7 = i8;
                    break;
                }
                i8++;
            }
        }
        int[] iArr4 = (int[]) this.slots;
        if (i7 >= iArr4.length) {
            i7 = iArr4.length;
            this.capacity *= 2;
            this.wrapped = false;
            this.cursor = i7 - 1;
            this.weights = Arrays.copyOf((float[]) this.weights, this.capacity);
            this.slots = Arrays.copyOf((int[]) this.slots, this.capacity);
            this.links = Arrays.copyOf((int[]) this.links, this.capacity);
        }
        ((int[]) this.slots)[i7] = channelRef.n;
        ((float[]) this.weights)[i7] = f3;
        if (i4 != -1) {
            int[] iArr5 = (int[]) this.links;
            iArr5[i7] = iArr5[i4];
            iArr5[i4] = i7;
        } else {
            int[] iArr6 = (int[]) this.links;
            iArr6[i7] = this.head;
            this.head = i7;
        }
        channelRef.w++;
        channelRef.a(observer);
        int i9 = this.count + 1;
        this.count = i9;
        if (!this.wrapped) {
            this.cursor++;
        }
        // Unlike adjust, set also marks the map wrapped once count reaches the array length. The
        // next insert then reuses a -1 slot at cursor, or grows the arrays.
        if (i9 >= ((int[]) this.slots).length) {
            this.wrapped = true;
        }
        if (this.cursor >= ((int[]) this.slots).length) {
            this.wrapped = true;
            this.cursor = ((int[]) this.slots).length - 1;
        }
    }

    /**
     * Unlinks channelRef.n and returns its weight, or 0 when the key is absent. The slot key is
     * set to -1 so that the free-slot scan can reuse it. In wrapped mode the freed index becomes
     * the hint for the next insert.
     */
    public final float remove(f_2 channelRef, boolean needsCallback) {
        int i = this.head;
        if (i != -1) {
            int i2 = 0;
            int i3 = -1;
            while (i != -1 && i2 < this.count) {
                if (((int[]) this.slots)[i] == channelRef.n) {
                    int i4 = this.head;
                    int[] iArr = (int[]) this.links;
                    if (i == i4) {
                        this.head = iArr[i];
                    } else {
                        iArr[i3] = iArr[i];
                    }
                    // When needsCallback is false, only the call to b is skipped; w and count are
                    // still decremented.
                    if (needsCallback) {
                        channelRef.b((a_2) this.owner);
                    }
                    channelRef.w--;
                    this.count--;
                    ((int[]) this.slots)[i] = -1;
                    if (this.wrapped) {
                        this.cursor = i;
                    }
                    return ((float[]) this.weights)[i];
                }
                // Unlike the insertion walks, the predecessor here is the previously visited entry
                // whatever its key, which is what unlinking needs.
                i3 = i;
                i = ((int[]) this.links)[i];
                i2++;
            }
        }
        return 0.0f;
    }

    /**
     * Mode 0 only. Turns a millisecond offset into a start frame, so 500 ms at 44100 Hz gives
     * 22050, and clamps it to the frame count. The marker is set relative to that start so it
     * still lands on the last frame. Playback restarts only if it was running before the call, and
     * the new PlaybackThread is kept in links so that stop can join it.
     */
    public final void seek(int i) {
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
            Thread playbackThread = new PlaybackThread(this, 1);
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
        Thread thread = (PlaybackThread) this.links;
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException unused) {
            }
            this.links = null;
        }
        audioTrack.flush();
    }

    /**
     * In mode 1, lists the entries in key order, each as " -> weight : item". In mode 0 it falls
     * back to Object.toString.
     */
    @Override
    public final String toString() {
        switch (this.mode) {
            case 1: {
                String str = "";
                int i = this.head;
                int i2 = 0;
                while (i != -1 && i2 < this.count) {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(str);
                    sb2.append(" -> ");
                    StringBuilder sb = new StringBuilder();
                    sb.append((Object) sb2);
                    sb.append(((float[]) this.weights)[i]);
                    sb.append(" : ");
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append(sb.toString());
                    sb3.append(((f_2[]) ((c_2) this.track).p)[((int[]) this.slots)[i]]);
                    str = sb3.toString();
                    i = ((int[]) this.links)[i];
                    i2++;
                }
                return str;
            }
            default:
                return super.toString();
        }
    }

    /**
     * Mode 1: starts empty with room for eight entries. head and cursor at -1 mean there are no
     * entries and no slot has been used yet.
     */
    public WeightedSlotMap(a_2 observer, c_2 cache) {
        this.mode = 1;
        this.count = 0;
        this.capacity = 8;
        this.slots = new int[8];
        this.links = new int[8];
        this.weights = new float[8];
        this.head = -1;
        this.cursor = -1;
        this.wrapped = false;
        this.owner = observer;
        this.track = cache;
    }
}
