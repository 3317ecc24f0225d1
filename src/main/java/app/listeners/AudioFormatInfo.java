/*
 * Immutable pair of sample rate and channel count, whose toString also reports a fixed encoding
 * value of 2.
 */
package app.listeners;

public final class AudioFormatInfo {
    public final int channels;
    public final int sampleRate;

    /**
     * Arguments come in rate-then-channels order.
     */
    public AudioFormatInfo(int sampleRate, int channels) {
        this.sampleRate = sampleRate;
        this.channels = channels;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("AudioFormatInfo{sampleRate=");
        builder.append(this.sampleRate);
        builder.append(", channels=");
        return app.strings.StringUtils.appendAndBuild(this.channels, ", encoding=2}", builder);
    }
}
