package app.recording;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StorageSpaceEstimatorTest {
    /** The smaller of the disk and file-cap bounds applies; a result is reused, counting down, for two seconds. */
    @Test
    public void diskAndFileCapBoundsAndCache() throws Exception {
        // 1000 free blocks of 4096 bytes at 16000 bytes/s: 256 s of disk
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 1000, 1000);
        StorageSpaceEstimator e = new StorageSpaceEstimator();
        e.blocksChangedTime = -1;
        e.fileSizeChangedTime = -1;
        e.bytesPerSecond = 16000;
        assertEquals(256, e.timeRemaining());
        assertEquals(2, e.currentLimit);

        File take = Files.createTempFile("take", ".mp3").toFile();
        try (FileOutputStream out = new FileOutputStream(take)) {
            out.write(new byte[200000]);
        }
        e.recordingFile = take;
        e.maxFileSize = 1000000;
        e.lastCheckTime = 0;
        // (1000000 - 200000) / 16000 - 1 = 49 s of file cap, less than the disk
        assertEquals(49, e.timeRemaining());
        assertEquals(1, e.currentLimit);
        Thread.sleep(1500);
        assertEquals(48, e.timeRemaining());
        e.maxFileSize = Long.MAX_VALUE / 2;
        Thread.sleep(1000);
        // the disk bound again, less the 2.5 s since the free blocks last changed
        assertEquals(254, e.timeRemaining());
        assertEquals(2, e.currentLimit);
        e.bytesPerSecond = 0;
        e.lastCheckTime = 0;
        assertEquals(0, e.timeRemaining());
    }
}
