/*
 * Binds one playlist-style track row. It finds the child views, attaches the click, long-click and
 * overflow listeners, and shows a type icon and card colour taken from the track's flags. Unlike
 * TrackViewHolder, it does not read the adapter's playback state: updatePlaybackIcon gets two
 * flags from the caller and picks an animated equalizer, a pause icon or the type icon.
 */
package app.picker;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.color.MaterialColors;
import com.zalledex.ringtone.R;

import app.listeners.RowClickListener;

public final class PlaylistViewHolder extends RecyclerView.ViewHolder {
    public final MaterialMusicSelectAdapter adapter;
    public final TextView titleView;
    public final TextView subtitleView;
    public final ImageView iconView;
    public final ImageView moreView;
    public final MaterialCardView cardView;
    /**
     * Starts as null. While it is null, updatePlaybackIcon does nothing at all.
     */
    public model.ContactFilterParams track;

    public PlaylistViewHolder(MaterialMusicSelectAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        View titleView = itemView.findViewById(R.id.row_title);
        titleView.getClass();
        this.titleView = (TextView) titleView;
        View subtitleView = itemView.findViewById(R.id.row_subtitle);
        subtitleView.getClass();
        this.subtitleView = (TextView) subtitleView;
        View iconView = itemView.findViewById(R.id.row_icon);
        iconView.getClass();
        this.iconView = (ImageView) iconView;
        View moreView = itemView.findViewById(R.id.item_more);
        moreView.getClass();
        this.moreView = (ImageView) moreView;
        // Null when the root is not a MaterialCardView, in which case bindTrack leaves the
        // background alone.
        this.cardView = itemView instanceof MaterialCardView ? (MaterialCardView) itemView : null;
        itemView.setOnClickListener(new RowClickListener(5, this, adapter));
        itemView.setOnLongClickListener(new app.contacts.ringtone.ItemLongClickListener(2, this, adapter));
        // Uses kind 1, which sends ItemClickListener into its branch for PlaylistViewHolder and
        // MaterialMusicSelectAdapter.
        this.moreView.setOnClickListener(new ItemClickListener(this, adapter, itemView, 1));
    }

    public final void updatePlaybackIcon(boolean isActive, boolean isSelected) {
        Context context = this.itemView.getContext();
        model.ContactFilterParams track = this.track;
        if (track != null) {
            // Both flags true gives the equalizer. Active but not selected gives the pause icon.
            // Not active gives the type icon, whatever isSelected is.
            if (isActive && isSelected) {
                ColorStateList colorStateList = ColorStateList.valueOf(context.getColor(R.color.media_item_icon_playing));
                colorStateList.getClass();
                try {
                    Drawable drawable = context.getDrawable(R.drawable.ic_equalizer_white_36dp);
                    AnimationDrawable animationDrawable = drawable instanceof AnimationDrawable ? (AnimationDrawable) drawable : null;
                    // A resource that is not an AnimationDrawable changes nothing here, and no
                    // error is logged.
                    if (animationDrawable != null) {
                        animationDrawable.setTintList(colorStateList);
                        this.iconView.setImageDrawable(animationDrawable);
                        animationDrawable.start();
                        return;
                    }
                } catch (Exception e) {
                    Drawable drawable = context.getDrawable(R.drawable.ic_play_arrow_black_48dp);
                    if (drawable != null) {
                        drawable.setTintList(colorStateList);
                        this.iconView.setImageDrawable(drawable);
                    }
                }
            } else if (!isActive || isSelected) {
                bindTrack(track);
            } else {
                // Reached only when isActive is true and isSelected is false.
                ColorStateList pauseTint = ColorStateList.valueOf(context.getColor(R.color.media_item_icon_playing));
                pauseTint.getClass();
                Drawable pauseDrawable = context.getDrawable(R.drawable.ic_pause_black_48dp);
                if (pauseDrawable != null) {
                    pauseDrawable.setTintList(pauseTint);
                    this.iconView.setImageDrawable(pauseDrawable);
                }
            }
        }
    }

    public final void bindTrack(model.ContactFilterParams track) {
        Context context = this.itemView.getContext();
        boolean isRingtone = track.ringtone;
        boolean isNotification = track.notification;
        boolean isAlarm = track.alarm;
        // drawable resource ids by track type
        int iconResId = isRingtone ? 2131230929 : isAlarm ? 2131230921 : isNotification ? 2131231017 : 2131231016;
        this.iconView.setImageResource(iconResId);
        MaterialCardView materialCardView = this.cardView;
        if (materialCardView != null) {
            // Uses the same order as the icon. A track with no flag set gets the theme's
            // colorSurfaceContainerLow, taken from the card.
            materialCardView.setCardBackgroundColor(track.ringtone ? context.getColor(R.color.type_bkgnd_ringtone) : isAlarm ? context.getColor(R.color.type_bkgnd_alarm) : isNotification ? context.getColor(R.color.type_bkgnd_notification) : MaterialColors.getColor(materialCardView, com.google.android.material.R.attr.colorSurfaceContainerLow));
        }
    }
}
