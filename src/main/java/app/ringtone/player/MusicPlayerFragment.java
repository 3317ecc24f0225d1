/*
 * One page of the music player pager: the song at position in the view model's list, with its
 * title and artist, previous / play-pause / next buttons, the set-as ringtone, notification and
 * alarm buttons, a download button, a credits button and a status line for the running operation.
 * The play button and loading indicator follow the playback state (DispatchRunnable kind 13)
 * while this page is the current one (PlaybackObserver).
 */
package app.ringtone.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.zalledex.ringtone.R;

import java.util.List;

public final class MusicPlayerFragment extends Fragment {
    public MusicPlayerViewModel viewModel;
    public int position = -1;
    public View rowView;
    public TextView statusView;
    public ImageView playButton;
    public View loadingIndicator;
    public View[] operationButtons;

    public MusicPlayerFragment() {
    }

    public static MusicPlayerFragment newInstance(int position) {
        MusicPlayerFragment fragment = new MusicPlayerFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    /** Sets the visibility of view when there is one. */
    public static void setViewVisibility(int visibility, View view) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getArguments() != null ? getArguments().getInt("position", -1) : -1;
        viewModel = new ViewModelProvider(requireActivity()).get(MusicPlayerViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_music_player, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rowView = view.findViewById(R.id.player_row);
        statusView = view.findViewById(R.id.player_status);
        playButton = view.findViewById(R.id.player_play);
        loadingIndicator = view.findViewById(R.id.player_loading);
        TextView titleView = view.findViewById(R.id.player_title);
        TextView artistView = view.findViewById(R.id.player_artist);

        List<MediaItem> songs = viewModel.songListView.getValue();
        if (songs != null && position >= 0 && position < songs.size()) {
            MediaItem song = songs.get(position);
            titleView.setText(song.title);
            artistView.setText(song.artist);
        }

        view.findViewById(R.id.player_prev).setOnClickListener(new PlaybackClickListener(this, 0));
        playButton.setOnClickListener(new PlaybackClickListener(this, 1));
        view.findViewById(R.id.player_next).setOnClickListener(new PlaybackClickListener(this, 2));
        View ringtone = view.findViewById(R.id.player_set_ringtone);
        View notification = view.findViewById(R.id.player_set_notification);
        View alarm = view.findViewById(R.id.player_set_alarm);
        View download = view.findViewById(R.id.player_download);
        ringtone.setOnClickListener(new PlaybackClickListener(this, 4));
        notification.setOnClickListener(new PlaybackClickListener(this, 5));
        alarm.setOnClickListener(new PlaybackClickListener(this, 6));
        download.setOnClickListener(new PlaybackClickListener(this, 7));
        view.findViewById(R.id.player_credits).setOnClickListener(new PlaybackClickListener(this, 8));
        operationButtons = new View[]{ringtone, notification, alarm, download};

        updateOperationState(OperationState.NONE, null);
        viewModel.currentIndexView.observe(getViewLifecycleOwner(), new PlaybackObserver(this, 0));
    }

    /**
     * Shows the operation stage in the status line; while a download or set runs the operation
     * buttons are disabled. A finished download shows its message (the saved path).
     */
    public void updateOperationState(OperationState state, String message) {
        if (statusView == null) {
            return;
        }
        boolean running = state == OperationState.DOWNLOADING || state == OperationState.SETTING_RINGTONE
                || state == OperationState.SETTING_NOTIFICATION || state == OperationState.SETTING_ALARM;
        if (operationButtons != null) {
            for (View button : operationButtons) {
                button.setEnabled(!running);
            }
        }
        String text;
        if (state == null || state == OperationState.NONE) {
            text = null;
        } else if (state == OperationState.DOWNLOADING) {
            text = getString(R.string.player_status_downloading);
        } else if (running) {
            text = getString(R.string.player_status_setting);
        } else if (state == OperationState.DOWNLOAD_COMPLETE) {
            text = message != null ? message : getString(R.string.text_download_complete);
        } else {
            text = getString(R.string.error_generic_operation);
        }
        statusView.setText(text);
        setViewVisibility(text == null ? View.GONE : View.VISIBLE, statusView);
    }
}
