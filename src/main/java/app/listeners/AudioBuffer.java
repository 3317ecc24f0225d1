/*
 * Byte buffer for audio data whose behaviour is fixed by the mode chosen at construction. Mode 1
 * preallocates a 3528-byte array, and write keeps only the newest bytes, with size as the fill
 * level. Mode 0 starts empty and write appends into a growable array, treating capacity as the
 * write end and size as a read position that this class never advances itself. Any other mode gets
 * an empty array and zero capacity, so write does nothing.
 */
package app.listeners;

public final class AudioBuffer {
    public final int mode;
    public int capacity;
    public byte[] buffer;
    public int size;

    public AudioBuffer(int mode) {
        this.mode = mode;
        switch (mode) {
            case 1:
                int max = Math.max(0, 3528);
                this.capacity = max;
                this.buffer = new byte[max];
                this.size = 0;
                return;
            default:
                this.buffer = new byte[0];
                return;
        }
    }

    public final void write(byte[] data) {
        switch (this.mode) {
            case 0:
                if (data.length != 0) {
                    int readPos = this.size;
                    if (readPos > 0) {
                        int end = this.capacity;
                        // When everything written has been read, both indices go back to zero, so
                        // the next append starts at the front without copying.
                        if (readPos == end) {
                            this.capacity = 0;
                            this.size = 0;
                        } else {
                            byte[] current = this.buffer;
                            // Compact once more than half of the buffer has been consumed
                            if (readPos > current.length / 2) {
                                // Example: with a 16-byte array, write end 12 and read position
                                // 10, the 2 unread bytes move to the front, giving end 2 and
                                // position 0.
                                int remaining = end - readPos;
                                System.arraycopy(current, readPos, current, 0, remaining);
                                this.capacity = remaining;
                                this.size = 0;
                            }
                        }
                    }
                    int needed = this.capacity + data.length;
                    byte[] existing = this.buffer;
                    if (existing.length < needed) {
                        // Growth at least doubles the array with an 8192-byte floor, so repeated
                        // small appends copy rarely; only the used prefix is carried over.
                        byte[] grown = new byte[Math.max(needed, Math.max(8192, existing.length * 2))];
                        int used = this.capacity;
                        if (used > 0) {
                            System.arraycopy(this.buffer, 0, grown, 0, used);
                        }
                        this.buffer = grown;
                    }
                    System.arraycopy(data, 0, this.buffer, this.capacity, data.length);
                    this.capacity += data.length;
                    return;
                }
                return;
            default:
                // Keeps only the most recent bytes, up to the fixed capacity
                byte[] target = this.buffer;
                int limit = this.capacity;
                if (limit > 0 && data.length != 0) {
                    // Input at least as long as the buffer replaces its contents with the last
                    // capacity bytes of that input.
                    if (data.length >= limit) {
                        int offset = data.length - limit;
                        int count = limit;
                        System.arraycopy(data, offset, target, 0, count);
                        this.size = count;
                        return;
                    }
                    int min = Math.min(limit, this.size + data.length);
                    // Example: capacity 3528, 3000 held and 1000 written gives overflow 472, so
                    // the oldest 472 bytes are dropped, 2528 shift to the front, the new data
                    // lands at 2528 and size becomes 3528.
                    int overflow = Math.max(0, (this.size + data.length) - limit);
                    if (overflow > 0) {
                        int filled = this.size;
                        if (filled > 0) {
                            int kept = filled - overflow;
                            if (kept > 0) {
                                System.arraycopy(target, overflow, target, 0, kept);
                            }
                            this.size = Math.max(0, kept);
                        }
                    }
                    System.arraycopy(data, 0, target, Math.max(0, this.size), data.length);
                    this.size = min;
                    return;
                }
                return;
        }
    }
}
