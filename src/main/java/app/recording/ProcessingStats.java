/*
 * Immutable snapshot of frame, sample and clipped-sample counts plus total processing time in
 * microseconds for the audio chain. It derives a clipping percentage that also appears in its text
 * form.
 */
package app.recording;

/**
 * Performance statistics for the audio processing chain.
 */
public final class ProcessingStats {
    public final long frames;
    public final long clippedSamples;
    public final long totalTimeMicros;
    public final long samples;

    public ProcessingStats(long frames, long clippedSamples, long totalTimeMicros, long samples) {
        this.frames = frames;
        this.clippedSamples = clippedSamples;
        this.totalTimeMicros = totalTimeMicros;
        this.samples = samples;
    }

    public final double clippedPercent() {
        // Zero samples would divide by zero, so the percentage is reported as 0.
        if (this.samples == 0) return 0.0;
        // Multiplying by 100.0 first makes the division happen in double. For example, 5 clipped
        // out of 2000 samples gives 0.25.
        return (this.clippedSamples * 100.0) / this.samples;
    }

    @Override
    public final String toString() {
        // The microsecond total is divided by 1000.0 to print milliseconds. For example, 12500
        // becomes 12.50.
        return String.format("ProcessingStats[frames=%d, samples=%d, avgTime=%.2fms, clipped=%.1f%%]",
                this.frames, this.samples,
                this.totalTimeMicros / 1000.0,
                clippedPercent());
    }
}
