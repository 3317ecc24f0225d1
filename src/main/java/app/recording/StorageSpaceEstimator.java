/*
 * timeRemaining returns the seconds of recording left as the smaller of a free-disk estimate and a
 * file-size-cap estimate. Between checks it reuses the last result for two seconds. Callers set
 * bytesPerSecond, maxFileSize and optionally recordingFile. A value of -1 (or 0, as in a new
 * estimator) in blocksChangedTime or fileSizeChangedTime forces a fresh baseline. currentLimit
 * records which bound applies: 1 for the file cap, 2 for the disk.
 */
package app.recording;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Estimates how many seconds of recording space is available by checking both
 * the filesystem free space and the max file size cap.
 */
public final class StorageSpaceEstimator {
    public int currentLimit;
    public long maxFileSize;
    public long lastFileSize;
    public int bytesPerSecond;
    public File recordingFile;
    public long lastBlocks;
    public long fileSizeChangedTime;
    public final File storageDirectory = Environment.getExternalStorageDirectory();
    public long lastRemaining;
    public long lastCheckTime;
    public long blocksChangedTime;

    public final long timeRemaining() {
        long now = System.currentTimeMillis();
        // Reuse the last estimate for two seconds instead of querying the filesystem again
        if (now - this.lastCheckTime < 2000) {
            // Counts down from the cached value instead. For example, 120 s cached and called 1500
            // ms later gives 120 - 1 = 119.
            return Math.max(0L, this.lastRemaining - ((now - this.lastCheckTime) / 1000));
        }
        this.lastCheckTime = now;
        StatFs statFs = new StatFs(this.storageDirectory.getAbsolutePath());
        long availableBlocks = statFs.getAvailableBlocks();
        long blockSize = statFs.getBlockSize();
        // The free-block count and the time it last changed are remembered. While the count stays
        // the same, the seconds elapsed since then are subtracted, so the estimate keeps falling
        // between changes.
        if (this.blocksChangedTime <= 0 || availableBlocks != this.lastBlocks) {
            this.blocksChangedTime = now;
            this.lastBlocks = availableBlocks;
        }
        // Without a known byte rate no estimate can be made, so 0 is returned and the cached value
        // is left alone.
        if (this.bytesPerSecond <= 0) {
            return 0L;
        }
        // Example: 1000 blocks of 4096 bytes at 16000 bytes/s gives 256 s. With 10 s since the
        // last change, that is 246 s.
        long diskSeconds = ((this.lastBlocks * blockSize) / this.bytesPerSecond) - ((now - this.blocksChangedTime) / 1000);
        if (this.recordingFile == null) {
            // With no recording file only the disk bound applies.
            this.currentLimit = 2;
            this.lastRemaining = diskSeconds;
            return diskSeconds;
        }
        File file = new File(this.recordingFile.getAbsolutePath());
        this.recordingFile = file;
        long length = file.length();
        if (this.fileSizeChangedTime <= 0 || length != this.lastFileSize) {
            this.fileSizeChangedTime = now;
            this.lastFileSize = length;
        }
        // Example: cap 1000000, file 200000 bytes, 16000 bytes/s gives 50 s. Minus 2 s since the
        // size changed and minus 1 more, that is 47 s.
        long fileSeconds = (((this.maxFileSize - length) / this.bytesPerSecond) - ((now - this.fileSizeChangedTime) / 1000)) - 1;
        // A tie counts as the file cap being the limit.
        this.currentLimit = diskSeconds >= fileSeconds ? 1 : 2;
        long remaining = Math.min(diskSeconds, fileSeconds);
        this.lastRemaining = remaining;
        return remaining;
    }
}
