package com.zalledex.ringtone;

import static com.zalledex.ringtone.EditorTestSupport.editIntent;
import static com.zalledex.ringtone.EditorTestSupport.open;
import static com.zalledex.ringtone.EditorTestSupport.tone;
import static org.junit.Assert.assertEquals;

import app.ringtone.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EditorRulesTest {

    @Test
    public void namesAndTheDefaultSelection() throws Exception {
        RingdroidEditActivity a = open(editIntent(tone("rules.mp3", 12, 44100, 1)));
        // Under 15 s the whole sound is selected.
        assertEquals(0, a.startPosition);
        assertEquals(a.maxPosition, a.endPosition);
        // File names keep letters and digits and take the first free number.
        a.savedMode = 2;
        String first = RingdroidEditActivity.makeRingtoneFilename(a, "Hi, there!", ".mp3", true);
        assertEquals(new File(AppConstants.currentNotificationPath, "Hithere.mp3").getPath(), first);
        new File(first).createNewFile();
        assertEquals(new File(AppConstants.currentNotificationPath, "Hithere1.mp3").getPath(),
                RingdroidEditActivity.makeRingtoneFilename(a, "Hi, there!", ".mp3", true));
        // An edited (faded) sound played before saving goes to the private temp file.
        AppConstants.sortOrder = 1;
        assertEquals(new File(a.getFilesDir(), "temp.mp3").getPath(),
                RingdroidEditActivity.makeRingtoneFilename(a, "x", ".mp3", false));
        AppConstants.sortOrder = 0;
    }
}
