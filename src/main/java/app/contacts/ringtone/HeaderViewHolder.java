/*
 * Holds the single title TextView of a ringtone list header row, which is looked up once when the
 * holder is created.
 */
package app.contacts.ringtone;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalledex.ringtone.R;

public final class HeaderViewHolder extends RecyclerView.ViewHolder {
    public final TextView headerView;

    public HeaderViewHolder(View view) {
        super(view);
        final View findViewById = view.findViewById(R.id.tv_header);
        this.headerView = (TextView) findViewById;
    }
}
