/*
 * Binds one track row. It finds the row's child views, attaches the click, long-click and overflow
 * listeners, and shows an icon and card colour that depend on the track type. updatePlaybackIcon
 * compares this row's track with the adapter's shared playingId and playing flag. It shows an
 * animated equalizer while the track plays, a pause icon while it is paused, and otherwise returns
 * to the type icon through bindTrack.
 */
package app.picker;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.color.MaterialColors;
import com.zalledex.ringtone.R;

import app.listeners.RowClickListener;

public final class TrackViewHolder extends RecyclerView.ViewHolder {
    public final MusicSelectAdapter adapter;
    public final TextView titleView;
    public final TextView subtitleView;
    public final ImageView iconView;
    public final ImageView moreView;
    public final MaterialCardView cardView;
    /**
     * Starts as null. While it is null, updatePlaybackIcon changes nothing.
     */
    public model.ContactFilterParams track;

    public TrackViewHolder(MusicSelectAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        View titleView = itemView.findViewById(R.id.row_title);
        // Calling getClass here makes a missing view id in the layout throw right away, instead of
        // failing later on first use.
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
        itemView.setOnClickListener(new RowClickListener(4, this, adapter));
        itemView.setOnLongClickListener(new app.contacts.ringtone.ItemLongClickListener(1, this, adapter));
        // Uses kind 0, the branch of ItemClickListener that expects this holder and a
        // MusicSelectAdapter.
        this.moreView.setOnClickListener(new ItemClickListener(this, adapter, itemView, 0));
    }

    public final void updatePlaybackIcon() {
        model.ContactFilterParams track;
        Context context = this.itemView.getContext();
        Long playingId = this.adapter.getPlayingId();
        // A null playingId means nothing is current, so every row drops to the type icon.
        // Otherwise only the row whose track id equals playingId gets a playback icon.
        if (playingId != null && (track = this.track) != null && track.id == playingId.longValue()) {
            if (this.adapter.getActive()) {
                ColorStateList colorStateList = ColorStateList.valueOf(context.getColor(R.color.media_item_icon_playing));
                colorStateList.getClass();
                try {
                    Drawable drawable = context.getDrawable(R.drawable.ic_equalizer_white_36dp);
                    // When the resource is not an AnimationDrawable, the row only logs an error
                    // and keeps its previous icon.
                    AnimationDrawable animationDrawable = drawable instanceof AnimationDrawable ? (AnimationDrawable) drawable : null;
                    if (animationDrawable != null) {
                        animationDrawable.setTintList(colorStateList);
                        this.iconView.setImageDrawable(animationDrawable);
                        // An AnimationDrawable stays on its first frame until it is started.
                        animationDrawable.start();
                        return;
                    }
                    Log.e("MusicListAdapter", "动画资源为null");
                    return;
                } catch (Exception e) {
                    Log.e("MusicListAdapter", "动画加载失败", e);
                    Drawable drawable = context.getDrawable(R.drawable.ic_play_arrow_black_48dp);
                    if (drawable != null) {
                        drawable.setTintList(colorStateList);
                        this.iconView.setImageDrawable(drawable);
                    }
                    return;
                }
            }
            // The track matches but is not playing, so it gets a pause icon in the playing colour.
            ColorStateList pauseTint = ColorStateList.valueOf(context.getColor(R.color.media_item_icon_playing));
            pauseTint.getClass();
            Drawable drawable = context.getDrawable(R.drawable.ic_pause_black_48dp);
            if (drawable != null) {
                drawable.setTintList(pauseTint);
                this.iconView.setImageDrawable(drawable);
                return;
            }
            return;
        }
        // This row is not the current one. Returning to the type icon also clears an equalizer or
        // pause icon left from earlier playback.
        model.ContactFilterParams currentTrack = this.track;
        if (currentTrack != null) {
            bindTrack(currentTrack);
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
            // colorSurfaceContainerLow, taken from the card itself.
            materialCardView.setCardBackgroundColor(track.ringtone ? context.getColor(R.color.type_bkgnd_ringtone) : isAlarm ? context.getColor(R.color.type_bkgnd_alarm) : isNotification ? context.getColor(R.color.type_bkgnd_notification) : MaterialColors.getColor(materialCardView, com.google.android.material.R.attr.colorSurfaceContainerLow));
        }
    }
}
