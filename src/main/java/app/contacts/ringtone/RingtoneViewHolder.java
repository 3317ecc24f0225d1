/*
 * Holds the title, icon and play button of one ringtone row, all looked up once from the item
 * view, and keeps the adapter that created the holder.
 */
package app.contacts.ringtone;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalledex.ringtone.R;

public final class RingtoneViewHolder extends RecyclerView.ViewHolder {
    public final RingtoneAdapter adapter;
    public final TextView titleView;
    public final ImageView iconView;
    public final ImageButton playButton;

    public RingtoneViewHolder(RingtoneAdapter ringtoneAdapter, View view) {
        super(view);
        this.adapter = ringtoneAdapter;
        final View findViewById = view.findViewById(R.id.tv_title);
        this.titleView = (TextView) findViewById;
        final View findViewById2 = view.findViewById(R.id.iv_icon);
        this.iconView = (ImageView) findViewById2;
        final View findViewById3 = view.findViewById(R.id.btn_play);
        // Cast to ImageButton, so btn_play in the layout must be an ImageButton or a subclass, or
        // construction fails.
        this.playButton = (ImageButton) findViewById3;
    }
}
