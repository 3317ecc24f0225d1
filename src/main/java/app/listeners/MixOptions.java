/*
 * Holds the settings for one mix as final fields, with both volumes forced into the range 0 to 1.
 */
package app.listeners;

import java.io.File;

/** Describes a source-over-BGM mix request. */
public final class MixOptions {
    public final File sourceFile;
    public final File bgmFile;
    public final float voiceVolume;
    public final float bgmVolume;
    public final boolean ducking;
    public final File outputFile;
    public final boolean keepOriginal;

    public MixOptions(File sourceFile, File bgmFile, float voiceVolume, float bgmVolume,
                      boolean ducking, File outputFile, boolean keepOriginal) {
        this.sourceFile = sourceFile;
        this.bgmFile = bgmFile;
        // Clamps each volume, so 1.5 becomes 1.0 and -0.2 becomes 0.0; the files are stored as
        // given, without any check.
        this.voiceVolume = Math.max(0.0f, Math.min(1.0f, voiceVolume));
        this.bgmVolume = Math.max(0.0f, Math.min(1.0f, bgmVolume));
        this.ducking = ducking;
        this.outputFile = outputFile;
        this.keepOriginal = keepOriginal;
    }
}
