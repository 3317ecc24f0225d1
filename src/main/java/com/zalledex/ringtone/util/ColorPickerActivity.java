/*
 * Lets the user set a custom color with three sliders from 0 to 255 and a hex field. The red,
 * green and blue fields are the single source of truth. onCreate seeds them from the saved custom
 * color and wires the slider listeners, the hex watcher and the buttons by index. updateColorViews
 * then pushes the current channels out to the sliders, number labels, previews and hex text. Two
 * booleans gate writes to the hex field.
 */
package com.zalledex.ringtone.util;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.zalledex.ringtone.R;

import app.ads.BaseActivity;
import app.ads.FieldTextWatcher;

import app.dispatch.AdHelper;

import app.ringtone.ColorPickerClickListener;
import app.ringtone.ColorPickerSeekListener;
import app.ringtone.ThemeManager;

/** Activity for picking a custom color with RGB sliders. */
public class ColorPickerActivity extends BaseActivity {

  /**
   * Channel values run from 0 to 255; onCreate overwrites these defaults with the saved color
   * before updateColorViews first runs.
   */
  public int red = 0;
  public int green = 97;
  public int blue = 164;
  
  public SeekBar redSeekBar;
  public SeekBar greenSeekBar;
  public SeekBar blueSeekBar;
  public TextView redValue;
  public TextView greenValue;
  public TextView blueValue;
  public TextInputEditText hexInput;
  public MaterialCardView previewCard;
  public ImageView colorPreviewCircle;
  public TextView hexDisplay;
  /**
   * When true, updateColorViews leaves the hex field alone, so text the user is typing is not
   * replaced.
   */
  public boolean userEditingHex = false;
  /**
   * True only for the duration of the setText call in updateColorViews.
   */
  public boolean isSettingHexText = false;

  public static final int INITIAL_VALUE = 0;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_color_picker);

    MaterialToolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }
    toolbar.setNavigationOnClickListener(new ColorPickerClickListener(this, 0));

    AppBarLayout appBarLayout = findViewById(R.id.appbar_layout);
    BaseActivity.setupAppBar(toolbar, appBarLayout);

    View actionButtons = findViewById(R.id.action_buttons_layout);
    if (actionButtons != null) {
        AdHelper.applyBottomInsets(actionButtons);
    }

    View contentScroll = findViewById(R.id.content_scroll);
    if (contentScroll != null) {
        AdHelper.applyContentInsets(contentScroll);
    }

    int currentColor = ThemeManager.getCustomColor(this);
    red = android.graphics.Color.red(currentColor);
    green = android.graphics.Color.green(currentColor);
    blue = android.graphics.Color.blue(currentColor);

    redSeekBar = findViewById(R.id.seekbar_red);
    greenSeekBar = findViewById(R.id.seekbar_green);
    blueSeekBar = findViewById(R.id.seekbar_blue);
    redValue = findViewById(R.id.value_red);
    greenValue = findViewById(R.id.value_green);
    blueValue = findViewById(R.id.value_blue);
    hexInput = findViewById(R.id.input_hex);
    previewCard = findViewById(R.id.preview_card);
    colorPreviewCircle = findViewById(R.id.color_preview_circle);
    hexDisplay = findViewById(R.id.hex_display);
    
    // Setup RGB SeekBars
    redSeekBar.setMax(255);
    redSeekBar.setProgress(red);
    redSeekBar.setOnSeekBarChangeListener(new ColorPickerSeekListener(this, 0));

    greenSeekBar.setMax(255);
    greenSeekBar.setProgress(green);
    greenSeekBar.setOnSeekBarChangeListener(new ColorPickerSeekListener(this, 1));

    blueSeekBar.setMax(255);
    blueSeekBar.setProgress(blue);
    blueSeekBar.setOnSeekBarChangeListener(new ColorPickerSeekListener(this, 2));
    
    hexInput.addTextChangedListener(new FieldTextWatcher(this, 2));
    
    MaterialButton saveButton = findViewById(R.id.button_save);
    MaterialButton resetButton = findViewById(R.id.button_reset);
    MaterialButton previewButton = findViewById(R.id.button_preview);
    
    saveButton.setOnClickListener(new ColorPickerClickListener(this, 1));

    resetButton.setOnClickListener(new ColorPickerClickListener(this, 2));

    previewButton.setOnClickListener(new ColorPickerClickListener(this, 3));
    
    // This is called last because it reads every view assigned above, and the seek bars and number
    // labels are used without null checks.
    updateColorViews();
  }

  public final void updateColorViews() {
    // The sliders are reset from the fields on every update, keeping each view consistent with
    // red, green and blue.
    redSeekBar.setProgress(red);
    greenSeekBar.setProgress(green);
    blueSeekBar.setProgress(blue);
    
    redValue.setText(String.valueOf(red));
    greenValue.setText(String.valueOf(green));
    blueValue.setText(String.valueOf(blue));
    
    // Color.rgb sets alpha to 255, so the preview color is always opaque.
    int color = android.graphics.Color.rgb(red, green, blue);
    
    if (previewCard != null) {
        previewCard.setCardBackgroundColor(color);
    }

    if (colorPreviewCircle != null) {
        colorPreviewCircle.setColorFilter(color);
    }
    
    // The mask drops the alpha byte, and %06X pads to six uppercase digits: rgb(10, 0, 255) is
    // 0xFF0A00FF, masked to 0x0A00FF and shown as #0A00FF.
    String hex = String.format(java.util.Locale.US, "#%06X", 0xFFFFFF & color);
    if (hexDisplay != null) {
        hexDisplay.setText(hex);
    }
    
    if (!userEditingHex && hexInput != null) {
        isSettingHexText = true;
        hexInput.setText(hex);
        isSettingHexText = false;
    }
  }
}
