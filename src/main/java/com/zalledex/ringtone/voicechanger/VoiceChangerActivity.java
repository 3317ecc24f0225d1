/*
 * The voice changer's start screen: record a new take (VoiceChangerRecordActivity) or pick an
 * audio file with the system document picker, which then opens in VoiceChangerPlayerActivity.
 */
package com.zalledex.ringtone.voicechanger;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.zalledex.ringtone.R;

import app.ads.BaseActivity;
import app.dispatch.ScreenTaskRunnable;

public class VoiceChangerActivity extends BaseActivity {
    public ViewGroup adContainer;
    public AdView adView;
    public ActivityResultLauncher<String[]> pickAudio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_changer);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setupAppBar(toolbar, (AppBarLayout) findViewById(R.id.app_bar));
        adContainer = findViewById(R.id.ad_container);
        pickAudio = registerForActivityResult(new ActivityResultContracts.OpenDocument(), this::openFile);
        findViewById(R.id.btn_record_voice).setOnClickListener(v -> startActivity(new Intent(this, VoiceChangerRecordActivity.class)));
        findViewById(R.id.btn_pick_audio).setOnClickListener(v -> pickAudio.launch(new String[]{"audio/*"}));
        if (adContainer != null) {
            adContainer.post(new ScreenTaskRunnable(this, 20));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void openFile(Uri uri) {
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(this, VoiceChangerPlayerActivity.class);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
