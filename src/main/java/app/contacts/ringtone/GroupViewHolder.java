/*
 * Holds the views of one contact-group card so that GroupAdapter can bind a group without
 * repeating lookups. Every lookup runs once in the constructor against the inflated item layout,
 * and each result is cast to the widget type the adapter writes to.
 */
package app.contacts.ringtone;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.zalledex.ringtone.R;

import java.util.Arrays;
import java.util.List;

public final class GroupViewHolder extends RecyclerView.ViewHolder {
    public final GroupAdapter adapter;
    public final MaterialCardView cardView;
    public final TextView titleView;
    public final TextView memberCountView;
    public final TextView accountView;
    public final ViewGroup avatarContainer;
    public final View setRingtoneButton;
    /**
     * Four entries in slot order; GroupAdapter pairs entry i with entry i of avatarLabels, so both
     * lists must keep the same length and order.
     */
    public final List<ImageView> avatarImages;
    public final List<TextView> avatarLabels;

    public GroupViewHolder(GroupAdapter groupAdapter, View view) {
        super(view);
        this.adapter = groupAdapter;
        // If an id is missing from the layout, findViewById gives null and the failure shows up
        // later during binding rather than here.
        final View findViewById = view.findViewById(R.id.card_group);
        this.cardView = (MaterialCardView) findViewById;
        final View findViewById2 = view.findViewById(R.id.tv_group_title);
        this.titleView = (TextView) findViewById2;
        final View findViewById3 = view.findViewById(R.id.tv_member_count);
        this.memberCountView = (TextView) findViewById3;
        final View findViewById4 = view.findViewById(R.id.tv_account);
        this.accountView = (TextView) findViewById4;
        final View findViewById5 = view.findViewById(R.id.avatar_container);
        this.avatarContainer = (ViewGroup) findViewById5;
        final View findViewById6 = view.findViewById(R.id.btn_set_ringtone);
        this.setRingtoneButton = findViewById6;
        // Slots 1 to 4 are listed in order; GroupAdapter shows at most four avatars and uses the
        // last slot for the overflow badge.
        this.avatarImages = Arrays.asList(new ImageView[]{(ImageView) view.findViewById(R.id.iv_avatar_1), (ImageView) view.findViewById(R.id.iv_avatar_2), (ImageView) view.findViewById(R.id.iv_avatar_3), (ImageView) view.findViewById(R.id.iv_avatar_4)});
        this.avatarLabels = Arrays.asList(new TextView[]{(TextView) view.findViewById(R.id.tv_avatar_1), (TextView) view.findViewById(R.id.tv_avatar_2), (TextView) view.findViewById(R.id.tv_avatar_3), (TextView) view.findViewById(R.id.tv_avatar_4)});
    }
}
