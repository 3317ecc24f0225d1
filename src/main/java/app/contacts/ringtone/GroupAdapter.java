/*
 * Binds contact groups to cards in a RecyclerView list, with ItemDiffCallback(1) given to the
 * superclass for comparing items. Each bind writes the title, a member-count line, the account
 * name and four avatar slots, then sets click handlers on the card and on the ringtone button that
 * both pass the group to listener. Holders are reused across rows, so each bind sets the
 * visibility of every view it touches, and a recycled row keeps nothing from the one before.
 */
package app.contacts.ringtone;

import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import model.ContactGroup;

import com.zalledex.ringtone.R;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class GroupAdapter extends ListAdapter<ContactGroup, RecyclerView.ViewHolder> {
    /**
     * Placeholder backgrounds are chosen by slot index modulo the array length, so slot i always
     * gets color i.
     */
    public static final int[] avatarColors = {Color.parseColor("#F44336"), Color.parseColor("#2196F3"), Color.parseColor("#4CAF50"), Color.parseColor("#FF9800")};

    public final ContactActionListener listener;

    public GroupAdapter(ContactActionListener listener) {
        super(new ItemDiffCallback<ContactGroup>(1));
        this.listener = listener;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
        ContactGroup contactGroup = getItem(position);
        GroupAdapter groupAdapter = groupViewHolder.adapter;
        TextView accountView = groupViewHolder.accountView;
        String accountName = contactGroup.accountName;
        groupViewHolder.titleView.setText(contactGroup.getTitle());
        String singular = groupViewHolder.itemView.getContext().getString(R.string.member_singular);
        String plural = groupViewHolder.itemView.getContext().getString(R.string.member_plural);
        int memberCount = contactGroup.memberCount;
        int phoneCount = contactGroup.phoneMemberCount;
        // Worked cases: memberCount 5 with phoneCount 2 gives "2 / 5" plus the plural word; 5 and
        // 1 give "1 / 5" plus the singular; 3 and 3 give "3" plus the plural; 0 and 0 give "No
        // members with phone". When memberCount exceeds phoneCount and phoneCount is 0, d_2.j
        // builds the text from "0 / ", the member count and " (no phone)".
        String string = memberCount > phoneCount ? phoneCount != 0 ? phoneCount != 1 ? phoneCount + " / " + memberCount + " " + plural : "1 / " + memberCount + " " + singular : "0 / " + memberCount + " (no phone)" : phoneCount != 0 ? phoneCount != 1 ? phoneCount + " " + plural : "1 ".concat(singular) : "No members with phone";
        groupViewHolder.memberCountView.setText(string);
        // A null or empty account name hides the view, so a recycled row cannot keep an old
        // account.
        if (accountName != null && accountName.length() != 0) {
            accountView.setVisibility(View.VISIBLE);
            accountView.setText(accountName);
        } else {
            accountView.setVisibility(View.GONE);
        }
        List avatarUris = contactGroup.avatarUris;
        // Fills the four avatar slots: photo, placeholder, or a "+N" overflow badge
        Iterator it = groupViewHolder.avatarImages.iterator();
        int index = 0;
        while (it.hasNext()) {
            Object next = it.next();
            int nextIndex = index + 1;
            if (index < 0) {
                throw new ArithmeticException("Index overflow has happened.");
            }
            ImageView imageView = (ImageView) next;
            TextView textView = groupViewHolder.avatarLabels.get(index);
            int[] colors = GroupAdapter.avatarColors;
            // Example with two URIs and phoneCount 6: slots 0 and 1 show the photos, slot 2 shows
            // "?" and slot 3 shows "+3" on grey. A null URI still fills its slot, with a "?"
            // label.
            if (index < avatarUris.size()) {
                Uri uri = (Uri) avatarUris.get(index);
                if (uri != null) {
                    imageView.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.GONE);
                    imageView.setImageURI(uri);
                } else {
                    imageView.setVisibility(View.GONE);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText("?");
                    textView.setBackgroundColor(colors[index % colors.length]);
                }
            } else if (index < phoneCount && index < 3) {
                imageView.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                textView.setText("?");
                textView.setBackgroundColor(colors[index % colors.length]);
            } else if (index == 3 && phoneCount > 4) {
                imageView.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                // phoneCount minus 3 counts everyone beyond the first three slots; for example, 7
                // phones gives "+4".
                textView.setText("+" + (phoneCount - 3));
                textView.setBackgroundColor(Color.parseColor("#9E9E9E"));
            } else {
                imageView.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
            }
            index = nextIndex;
        }

        // New listeners are created on every bind, so they always carry the group now bound to
        // this holder.
        groupViewHolder.cardView.setOnClickListener(new GroupClickListener2(groupAdapter, contactGroup, 0));
        groupViewHolder.setRingtoneButton.setOnClickListener(new GroupClickListener2(groupAdapter, contactGroup, 1));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group, parent, false);
        return new GroupViewHolder(this, Objects.requireNonNull(inflate));
    }
}
