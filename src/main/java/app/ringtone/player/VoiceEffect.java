/*
 * Page adapter of the music player's ViewPager2: one MusicPlayerFragment per song in songs.
 * MusicPlayerObserver replaces songs when the view model's list changes.
 */
package app.ringtone.player;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.zalledex.ringtone.download.MusicPlayerActivity;

import java.util.ArrayList;

public final class VoiceEffect extends FragmentStateAdapter {
    public final ArrayList songs;

    public VoiceEffect(MusicPlayerActivity activity, ArrayList songs) {
        super(activity);
        this.songs = songs;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return MusicPlayerFragment.newInstance(position);
    }

    @Override
    public int getItemCount() {
        return songs == null ? 0 : songs.size();
    }
}
