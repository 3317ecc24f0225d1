/*
 * Holds the views of one contact card and updates its selection styling from the owning
 * ContactAdapter's state. The constructor resolves every child view once. bind then reads the
 * adapter's selectionMode flag and selectedIds set to decide how the check icon and the card
 * stroke look.
 */
package app.contacts.ringtone;

import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.zalledex.ringtone.R;

import model.ContactItem;

public final class ContactViewHolder extends RecyclerView.ViewHolder {
    /**
     * Kept as a reference so that bind reads the adapter's selection state at the moment it runs.
     */
    public final ContactAdapter adapter;

    public final MaterialCardView card;
    public final ImageView avatar;
    public final TextView avatarText;
    public final TextView nameText;
    public final TextView ringtoneText;
    public final ImageView ringtoneIcon;
    public final ImageView starIcon;
    public final ImageView checkIcon;

    public ContactViewHolder(ContactAdapter contactAdapter, View view) {
        super(view);
        this.adapter = contactAdapter;
        View findViewById = view.findViewById(R.id.card_contact);
        // Each getClass call makes a missing view id fail right here with NullPointerException
        // instead of on first use.
        findViewById.getClass();
        this.card = (MaterialCardView) findViewById;
        View findViewById2 = view.findViewById(R.id.iv_avatar);
        findViewById2.getClass();
        this.avatar = (ImageView) findViewById2;
        View findViewById3 = view.findViewById(R.id.tv_avatar_text);
        findViewById3.getClass();
        this.avatarText = (TextView) findViewById3;
        View findViewById4 = view.findViewById(R.id.tv_name);
        findViewById4.getClass();
        this.nameText = (TextView) findViewById4;
        View findViewById5 = view.findViewById(R.id.tv_ringtone);
        findViewById5.getClass();
        this.ringtoneText = (TextView) findViewById5;
        View findViewById6 = view.findViewById(R.id.iv_ringtone);
        findViewById6.getClass();
        this.ringtoneIcon = (ImageView) findViewById6;
        View findViewById7 = view.findViewById(R.id.iv_star);
        findViewById7.getClass();
        this.starIcon = (ImageView) findViewById7;
        View findViewById8 = view.findViewById(R.id.iv_check);
        findViewById8.getClass();
        this.checkIcon = (ImageView) findViewById8;
    }

    // Shows the check mark and a highlighted stroke for selected contacts while in selection mode.
    public final void bind(ContactItem contactItem) {
        // Selection is looked up by contact id, so it holds even when the list is rebuilt with new
        // ContactItem objects.
        boolean zContains = this.adapter.selectedIds.contains(contactItem.id);
        if (this.adapter.selectionMode) {
            // setSelected mirrors whether this contact is chosen.
            this.checkIcon.setVisibility(View.VISIBLE);
            this.checkIcon.setSelected(zContains);
            if (zContains) {
                // Selected cards get a thicker stroke in colorPrimary, which is resolved through
                // the card's theme each time bind runs.
                this.card.setStrokeWidth(this.itemView.getResources().getDimensionPixelSize(R.dimen.card_stroke_width_selected));
                TypedValue typedValue = new TypedValue();
                this.card.getContext().getTheme().resolveAttribute(android.R.attr.colorPrimary, typedValue, true);
                this.card.setStrokeColor(typedValue.data);
                return;
            }
            // Unselected cards, and all cards outside selection mode, reset the stroke to zero
            // because a recycled holder may still carry the highlight of another contact.
            this.card.setStrokeWidth(0);
            return;
        }
        // The check icon takes no space outside selection mode.
        this.checkIcon.setVisibility(View.GONE);
        this.card.setStrokeWidth(0);
    }
}
