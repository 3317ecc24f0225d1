/*
 * Shared state of the MP3 seek test (ReadErrorHolder kind 0): one silent MPEG-1 Layer III frame
 * (32 kbit/s, 44.1 kHz: header FF FB 10 C4, then zeros), written 80 times to make the test file,
 * and the times playback started and ended (the end is set by CompletionTimestampListener).
 */
package app.ads;

public final class SeekTestState {
    public static final byte[] silence = new byte[104];
    public static volatile long startMillis;
    public static volatile long endMillis;

    static {
        silence[0] = (byte) 0xFF;
        silence[1] = (byte) 0xFB;
        silence[2] = (byte) 0x10;
        silence[3] = (byte) 0xC4;
    }

    private SeekTestState() {
    }
}
