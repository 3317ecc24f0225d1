/*
 * The app's success listener for a song's stream URL in MusicPlayerViewModel (kind 1): hands the
 * URL to the view model's worker, which builds and prepares the MediaPlayer (DispatchRunnable
 * kind 10).
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;

import app.coroutine.DispatchRunnable;
import app.ringtone.player.MusicPlayerViewModel;

public final class l_2 implements OnSuccessListener<Uri> {
    public final MusicPlayerViewModel viewModel;
    public final int kind;

    public l_2(MusicPlayerViewModel viewModel, int kind) {
        this.viewModel = viewModel;
        this.kind = kind;
    }

    @Override
    public void onSuccess(Uri uri) {
        viewModel.executor.submit(new DispatchRunnable(10, viewModel, uri));
    }
}
