/*
 * Runnable whose action number picks the work. With action 0 it checks whether the Application is
 * a MyApplication. If it is, it queues a new action-1 task, wrapped in ResourceCloser, through
 * runWhenReady; if not, it calls loadBannerAd at once. Action 1, or any other value, calls
 * loadBannerAd directly.
 */
package app.ringtone;

import android.app.Application;

import com.zalledex.ringtone.MyApplication;
import com.zalledex.ringtone.util.ScanMusic;

import app.coroutine.ResourceCloser;

import java.util.regex.Pattern;

public final class ScanMusicTask implements Runnable {
    public final int action;
    public final ScanMusic music;

    public ScanMusicTask(ScanMusic music, int action) {
        this.action = action;
        this.music = music;
    }

    @Override
    public final void run() {
        int action = this.action;
        ScanMusic music = this.music;
        switch (action) {
            case 0:
                // hands the work to MyApplication when it is available, else runs it directly
                Pattern pattern = ScanMusic.MP3_PATTERN;
                Application application = music.getApplication();
                if (application instanceof MyApplication) {
                    MyApplication myApplication = (MyApplication) application;
                    // The wrapped task uses action 1 so that, when it runs, it goes straight to
                    // loadBannerAd instead of repeating this check.
                    ScanMusicTask task = new ScanMusicTask(music, 1);
                    myApplication.runWhenReady(new ResourceCloser(task, 4));
                } else {
                    music.loadBannerAd();
                }
                break;
            default:
                Pattern scanPattern = ScanMusic.MP3_PATTERN;
                music.loadBannerAd();
        }

    }
}
