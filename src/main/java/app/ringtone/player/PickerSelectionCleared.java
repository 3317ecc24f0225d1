/*
 * Page-change callback of the music player's pager: moving to another page stops the current
 * song, makes the new page the current index and counts one interstitial opportunity.
 */
package app.ringtone.player;

import androidx.viewpager2.widget.ViewPager2;

import com.zalledex.ringtone.download.MusicPlayerActivity;

public final class PickerSelectionCleared extends ViewPager2.OnPageChangeCallback {
    public final MusicPlayerActivity activity;

    public PickerSelectionCleared(MusicPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        MusicPlayerViewModel viewModel = activity.viewModel;
        Integer current = viewModel.currentIndex.getValue();
        if (current != null && current == position) {
            return;
        }
        viewModel.stopPlayback();
        viewModel.currentIndex.setValue(position);
        activity.showInterstitialAd();
    }
}
