/*
 * Observer of MusicPlayerViewModel for MusicPlayerActivity; kind picks the stream: 0 the song
 * list (refreshes the pager), 1 the current index (moves the pager), 2 the operation status (after
 * a download for a set-as action, finishes it when WRITE_SETTINGS is granted, or asks for it
 * first), 3 the messages (shown as a snackbar).
 */
package app.ringtone.player;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.lifecycle.Observer;

import com.zalledex.ringtone.download.MusicPlayerActivity;

import java.util.List;

/**
 * kind fixes how onChanged reads value: a List for 0, an Integer for 1, a compared state for 2 and
 * a String for any other kind.
 */
public final class MusicPlayerObserver implements Observer<Object> {
    public final MusicPlayerActivity activity;
    public final int kind;

    public MusicPlayerObserver(MusicPlayerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        switch (kind) {
            case 0: {
                VoiceEffect adapter = activity.getAdapter();
                if (adapter != null) {
                    // The adapter's list is replaced in place and all pages are rebuilt; a null
                    // list leaves the pager empty.
                    adapter.songs.clear();
                    if (value != null) {
                        adapter.songs.addAll((List) value);
                    }
                    adapter.notifyDataSetChanged();
                }
                // After the rebuild the pager is moved, without animation, to the view model's
                // current index when it is set and differs.
                Integer index = activity.viewModel.currentIndex.getValue();
                if (index != null && index >= 0 && activity.getViewPager() != null
                        && activity.getViewPager().getCurrentItem() != index) {
                    activity.getViewPager().setCurrentItem(index, false);
                }
                return;
            }
            case 1: {
                // A null or negative index leaves the pager where it is.
                Integer index = (Integer) value;
                if (index != null && index >= 0 && activity.getViewPager() != null
                        && activity.getViewPager().getCurrentItem() != index) {
                    activity.getViewPager().setCurrentItem(index, false);
                }
                return;
            }
            case 2: {
                // Only a finished download continues; every other state is ignored here.
                if (value != OperationState.DOWNLOAD_COMPLETE) {
                    return;
                }
                // The pending set-as action is read from operationState, not from value; without a
                // ringtone, notification or alarm request the download stays a plain download.
                OperationState requested = activity.viewModel.operationState.getValue();
                if (requested != OperationState.SETTING_RINGTONE && requested != OperationState.SETTING_NOTIFICATION
                        && requested != OperationState.SETTING_ALARM) {
                    return;
                }
                // With write-settings access the set completes at once with true.
                if (Settings.System.canWrite(activity)) {
                    activity.viewModel.completeSetRingtoneOperation(true);
                } else {
                    // The answer comes back in onActivityResult (request 1) or onResume.
                    activity.setPendingWriteSettings(true);
                    // The package URI opens this app's own write-settings page.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                            Uri.parse("package:" + activity.getPackageName()));
                    activity.startActivityForResult(intent, 1);
                }
                return;
            }
            default: {
                String message = (String) value;
                // Null or empty messages show no snackbar.
                if (message != null && !message.isEmpty()) {
                    activity.showSnackbar(message);
                }
            }
        }
    }
}
