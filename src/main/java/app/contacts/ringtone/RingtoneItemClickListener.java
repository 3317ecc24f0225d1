/*
 * Passes a ringtone row's ringtone to the adapter. Type 0 sends it to onSelectListener and any
 * other type sends it to onPlayListener, so the row click and the play button share this class.
 */
package app.contacts.ringtone;

import android.view.View;

public final class RingtoneItemClickListener implements View.OnClickListener {
    public final int type;
    public final RingtoneAdapter adapter;
    public final Ringtone2 ringtone;

    public RingtoneItemClickListener(RingtoneAdapter adapter, Ringtone2 ringtone, int type) {
        this.type = type;
        this.adapter = adapter;
        this.ringtone = ringtone;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0: {
                Ringtone2 ringtone = this.ringtone;
                adapter.getOnSelectListener().invoke(ringtone);
                return;
            }
            default: {
                Ringtone2 ringtone = this.ringtone;
                adapter.getOnPlayListener().invoke(ringtone);
                return;
            }
        }
    }
}
