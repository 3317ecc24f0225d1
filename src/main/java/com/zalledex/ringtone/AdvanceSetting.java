/*
 * Shows a media item's title and a choice of music, ringtone, notification or alarm, all taken
 * from the launching intent. The OK and Cancel buttons are handled by AdvanceSettingClickListener.
 * onCreate reads the "type", "title" and "id" extras and the intent data, and turns the id into
 * mediaItemUri in the audio MediaStore table. performWithMediaPermission runs a SetAudioTypeAction,
 * then finishes with RESULT_OK. If the action throws SecurityException on Q or later, the action is
 * parked in pendingAction and a system consent screen is launched through permissionLauncher. The
 * launcher callback takes the parked action and runs it again once the user approves. The banner
 * ad's pause, resume and destroy follow the activity lifecycle.
 */
package com.zalledex.ringtone;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.app.RemoteAction;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.ads.AdvanceSettingClickListener;
import app.ads.BaseActivity;
import app.ads.SetAudioTypeAction;
import app.ads.CompatHelper;

import app.dispatch.AdHelper;

import java.util.Collections;

public class AdvanceSetting extends BaseActivity {
    public AdView adView;
    public Toolbar toolbar;
    public TextView titleView;
    public String title;
    /**
     * String form of the intent data; it is "" when the intent carries no data URI.
     */
    public String mediaUri;
    /**
     * Set only when an "id" extra other than -1 is present, otherwise null. The R-and-later
     * write-request fallback in performWithMediaPermission needs it.
     */
    public Uri mediaItemUri;
    public RadioButton musicButton;
    public RadioButton ringtoneButton;
    public RadioButton notificationButton;
    public RadioButton alarmButton;
    /**
     * Value used when the intent has no "type" extra; the switch in onCreate treats it as music.
     */
    public static final int DEFAULT_TYPE = 0;
    public ActivityResultLauncher<IntentSenderRequest> permissionLauncher;
    /**
     * Holds the action between launching a consent screen and receiving its result. It is null
     * whenever no request is outstanding.
     */
    public SetAudioTypeAction pendingAction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advance_setting);

        // The callback reads and clears pendingAction before anything else, so one grant can never
        // rerun an action twice. Below Q it returns after clearing. On RESULT_OK it reruns the
        // saved action, and on any other result it shows the permission-required toast.
        permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.StartIntentSenderForResult(),
            result -> {
                SetAudioTypeAction action = pendingAction;
                pendingAction = null;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    return;
                }
                if (result.getResultCode() == Activity.RESULT_OK) {
                    if (action != null) {
                        try {
                            action.run();
                            setResult(Activity.RESULT_OK);
                            finish();
                        } catch (Exception exception) {
                            Log.e("AdvanceSetting", "Failed to apply media settings after permission grant", exception);
                            Toast.makeText(this, R.string.download_error, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.media_write_permission_required, Toast.LENGTH_LONG).show();
                }
            }
        );

        View advanceSettingContainer = findViewById(R.id.advance_setting_content);
        if (advanceSettingContainer != null) {
            AdHelper.setupAdView(advanceSettingContainer);
        }

        //Capture event metrics
        FirebaseAnalytics.getInstance(this);

        // Setup your Toolbar, if you have one
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        AppBarLayout appBarLayout = findViewById(R.id.appbar_layout);
        setupAppBar(toolbar, appBarLayout);

        // Read the type, the title and the media item passed in the intent
        Intent intent = getIntent();
        final int type = intent.getIntExtra("type", DEFAULT_TYPE);
        Uri mediaUri = intent.getData();
        // Keeps an empty string rather than null so later string use needs no null check.
        this.mediaUri = mediaUri != null ? mediaUri.toString() : "";
        Bundle extras = intent.getExtras();
        if (extras != null) {
            title = extras.getString("title", "");
            long mediaId = extras.getLong("id", -1L);
            // -1 is the default for a missing "id" extra, so in that case mediaItemUri stays null.
            if (mediaId != -1L) {
                // From Q on, the URI targets the "external_primary" volume; before that, the
                // shared external audio table. An id of 42 gives that table's URI with "/42"
                // appended.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    mediaItemUri = ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUri("external_primary"), mediaId);
                } else {
                    mediaItemUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaId);
                }
            }
        } else {
            title = "";
        }

        titleView = findViewById(R.id.tvTitle);
        musicButton = findViewById(R.id.rbMusic);
        ringtoneButton = findViewById(R.id.rbRingtone);
        notificationButton = findViewById(R.id.rbNotification);
        alarmButton = findViewById(R.id.rbAlarm);

        titleView.setText(title);

        // A missing type selects music
        switch (type == 0 ? 1 : type) {
            case 1:
                musicButton.setChecked(true);
                break;

            case 2:
                ringtoneButton.setChecked(true);
                break;

            case 3:
                notificationButton.setChecked(true);
                break;

            case 4:
                alarmButton.setChecked(true);
                break;

            default:
                break;
        }
        Button okButton = findViewById(R.id.btOK);
        // The same listener class serves both buttons; the second argument, 0 for OK and 1 for
        // Cancel, tells them apart.
        okButton.setOnClickListener(
                new AdvanceSettingClickListener( this, 0)
        );
        Button cancelButton = findViewById(R.id.btCancel);
        cancelButton.setOnClickListener(
                new AdvanceSettingClickListener( this, 1)
        );

        // Load ads
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

    }

    @Override
    public void onPause() {
        // adView can be null if it never resolved, so each lifecycle hook checks it before use.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // The toolbar's up arrow simply finishes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Only SecurityException is caught; any other exception from the action propagates to the
     * caller. Below Q, a SecurityException always ends in the toast.
     */
    public void performWithMediaPermission(SetAudioTypeAction action) {
        try {
            action.run();
            setResult(Activity.RESULT_OK);
            finish();
        } catch (SecurityException securityException) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // First choice is the recovery action carried by the exception itself. Its
                // PendingIntent is launched only when one is present.
                if (securityException instanceof RecoverableSecurityException) {
                    RecoverableSecurityException recoverable = CompatHelper.toRecoverable(securityException);
                    RemoteAction remoteAction = CompatHelper.getRecoveryAction(recoverable);
                    PendingIntent pendingIntent = remoteAction.getActionIntent();
                    if (pendingIntent != null) {
                        // pendingAction is assigned before launch so the callback can find it when
                        // the result comes back.
                        pendingAction = action;
                        permissionLauncher.launch(new IntentSenderRequest.Builder(pendingIntent.getIntentSender()).build());
                        return;
                    }
                }
                // Fallback for R and later: ask for write access to this one media item. This is
                // possible only when an id was supplied.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && mediaItemUri != null) {
                    try {
                        PendingIntent writeRequest = MediaStore.createWriteRequest(
                            getContentResolver(),
                            Collections.singletonList(mediaItemUri));
                        pendingAction = action;
                        permissionLauncher.launch(new IntentSenderRequest.Builder(writeRequest.getIntentSender()).build());
                        return;
                    } catch (Exception writeRequestException) {
                        Log.e("AdvanceSetting", "Failed to request media write access", writeRequestException);
                        // Cleared so that a failed request leaves no stale action for a later
                        // callback.
                        pendingAction = null;
                    }
                }
            }
            // Reached when no consent screen could be launched; the change is dropped and the user
            // is told permission is required.
            Log.w("AdvanceSetting", "Unable to modify media item without permission", securityException);
            Toast.makeText(this, R.string.media_write_permission_required, Toast.LENGTH_LONG).show();
        }
    }

}
