/*
 * Holds 16-bit samples with a read position that can be fractional, and derives from the sample
 * rate both a ratio to 44100 Hz and a bounded cutoff ratio.
 */
package app.listeners;

public final class AudioBuffer2 {
    public final double sampleRatio;
    public final double cutoffRatio;

    public short[] samples;
    public int sampleCount;
    public double readPosition;

    public AudioBuffer2(int sampleRate) {
        this.sampleRatio = (double) sampleRate / 44100.0;
        // Rates above 44100 scale the cutoff down, e.g. 48000 gives 0.45 × 0.91875 ≈ 0.413; the
        // result is then clamped to [0.05, 0.49].
        double cutoff = (sampleRate > 44100) ? (0.45 * (44100.0 / sampleRate)) : 0.45;
        this.cutoffRatio = Math.max(0.05, Math.min(0.49, cutoff));
        this.samples = new short[0];
        this.sampleCount = 0;
        this.readPosition = 0.0;
    }

    /* Drops samples already read, keeping a few before the read position. */
    public final void trimConsumed() {
        // Eight samples before floor(readPosition) are kept; e.g. position 20.5 with 100 samples
        // trims 12, leaves 88 and moves the position to 8.5.
        int trim = ((int) Math.floor(readPosition)) - 8;
        if (trim <= 0) return;
        if (trim >= sampleCount - 1) {
            trim = Math.max(0, sampleCount - 1);
        }
        int remaining = sampleCount - trim;
        // Offsets and lengths are doubled, so each counted sample takes two shorts in the array.
        if (remaining > 0) System.arraycopy(samples, trim * 2, samples, 0, remaining * 2);
        sampleCount = remaining;
        readPosition -= (double) trim;
    }
}
