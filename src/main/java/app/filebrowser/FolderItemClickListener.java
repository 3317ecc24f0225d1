/*
 * Routes a list row tap according to action, which also fixes the host activity's type. Action 0
 * opens HideFolder for the tapped folder, action 1 opens ShowFolder for the tapped stored entry,
 * and any other value selects a text-to-speech voice. The activity passed in must match the
 * action, because each branch casts it to one specific class and a mismatch throws
 * ClassCastException.
 */
package app.filebrowser;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.ads.BaseActivity;

import com.zalledex.ringtone.filebrowser.HiddenFolderList;
import com.zalledex.ringtone.filebrowser.HideFolder;
import com.zalledex.ringtone.filebrowser.ShowFolder;
import com.zalledex.ringtone.filebrowser.ShowFolderList;
import com.zalledex.ringtone.tts.TextToSpeechActivity;

import java.io.Serializable;
import java.util.Map;

public final class FolderItemClickListener implements AdapterView.OnItemClickListener {

    public final int action;
    public final BaseActivity activity;

    public FolderItemClickListener(BaseActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Map.Entry entry;
        Intent intent;

        switch (action) {
            case 0: {
                // HiddenFolderList
                HiddenFolderList list = (HiddenFolderList)activity;
                entry = (Map.Entry) list.adapter.getItem(position);
                // A null item at this position starts nothing.
                if (entry != null) {
                    intent = new Intent(list, HideFolder.class);
                    // Only the entry key is sent, as the folder path; the entry value is not
                    // passed on.
                    intent.putExtra("folder", (String) entry.getKey());
                    // The result comes back to the list activity under request code 1234.
                    list.startActivityForResult(intent, 1234);
                }
                return;
            }
            case 1: {
                // ShowFolderList
                ShowFolderList list = (ShowFolderList)activity;
                entry = (Map.Entry) list.adapter.getItem(position);
                if (entry != null) {
                    intent = new Intent(list, ShowFolder.class);
                    // The key is sent as a Serializable id and the value as the path string; the
                    // result returns under request code 12345.
                    intent.putExtra("id", (Serializable) entry.getKey());
                    intent.putExtra("path", (String) entry.getValue());
                    list.startActivityForResult(intent, 12345);
                }
                return;
            }
            default: {
                TextToSpeechActivity tts_activity = (TextToSpeechActivity)activity;
                // Row 0 stands for no specific voice, so the rows are one ahead of voiceList:
                // position 3 selects voiceList.get(2).
                if (position == 0) {
                    tts_activity.selectedVoice = null;
                    return;
                }
                // A position past the end of voiceList leaves the previous selection unchanged.
                if (position - 1 < tts_activity.voiceList.size())
                    tts_activity.selectedVoice = tts_activity.voiceList.get(position - 1);
                return;
            }
        }
    }

}
