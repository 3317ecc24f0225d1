/*
 * Lets the user choose a custom primary color and previews the colors the current theme resolves
 * to. onCreate leaves early when dynamic color is unsupported or dark mode is on. Otherwise it
 * loads the saved color into a read-only hex field whose taps and end icon start color selection.
 * showColorPickerDialog builds an HSV square and a hue slider that share one float array with the
 * preview updater and the OK handler. The parse helpers turn hex text into an ARGB int, and the
 * default-taking one returns the caller's default on empty or invalid input.
 */
package com.zalledex.ringtone.util;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zalledex.ringtone.R;
import com.zalledex.ringtone.util.colorpicker.HsvColorSquareView;
import com.zalledex.ringtone.util.colorpicker.HueSliderView;

import app.ads.BaseActivity;
import app.ads.FieldTextWatcher;

import app.dispatch.AdHelper;
import app.dispatch.ScreenTaskRunnable;

import app.contacts.ringtone.ActionClickListener;
import app.contacts.ringtone.PickerDialogClickListener;

import ringtone.ButtonClickListener;
import app.ringtone.ColorApplyClickListener;
import app.ringtone.FocusClickListener;
import app.ringtone.IndexCallback;
import ringtone.OpenColorPickerClickListener;
import app.ringtone.ThemeManager;

import java.util.Locale;

import picker.ColorPreviewUpdater;
import picker.HueChangeListener;

public class ColorCustomizationActivity extends BaseActivity {

    public TextInputLayout inputLayout;
    public TextInputEditText inputPrimary;
    public MaterialCardView previewCard;
    public TextView previewTitle;
    public TextView previewSubtitle;
    public FieldTextWatcher textWatcher;
    /**
     * True only while onCreate writes the saved color into the field; it is cleared in a finally
     * block, so an exception cannot leave it set.
     */
    public boolean isUpdatingHex = false;

    public static final int INITIAL_VALUE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Without dynamic color support the screen closes at once and no layout is set.
        if (!ThemeManager.supportsDynamicColor2()) {
            finish();
            return;
        }
        
        // Don't allow dark mode
        if (ThemeManager.isDarkMode(this)) {
            // The dialog cannot be cancelled, so the user must press OK. Returning here skips
            // setContentView, so none of the views below exist in this mode.
            showDialog(
                new MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.dark_mode_not_supported)
                    .setMessage(R.string.dark_mode_not_supported_message)
                    .setPositiveButton(android.R.string.ok, new ActionClickListener(this, 3))
                        .setCancelable(false),
            
                    "ColorCustomizationActivity"
            );
            return;
        }
                
        setContentView(R.layout.activity_color_customization);
        
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // Navigation clicks go to ButtonClickListener with index 0; the apply and reset buttons
        // below use indexes 1 and 2 on the same class.
        toolbar.setNavigationOnClickListener(new ButtonClickListener(this, 0));
        
        AppBarLayout appBarLayout = findViewById(R.id.appbar_layout);
        BaseActivity.setupAppBar(toolbar, appBarLayout);
        
        ScrollView scrollView = findViewById(R.id.scroll_container);
        if (scrollView != null) {
            AdHelper.applyBottomInsets(scrollView);
            AdHelper.applyContentInsets(scrollView);
        }
        
        inputLayout = findViewById(R.id.input_primary_layout);
        inputPrimary = findViewById(R.id.input_primary);
        previewCard = findViewById(R.id.preview_card);
        previewTitle = findViewById(R.id.preview_title);
        previewSubtitle = findViewById(R.id.preview_subtitle);
        
        // Load saved colors
        isUpdatingHex = true;
        try {
            int primaryColor = ThemeManager.getCustomColor(this);
            
            String primaryHex = ThemeManager.formatColorHex(primaryColor);
            // Any attached watcher is detached around setText, so writing the saved value does not
            // reach it.
            if (textWatcher != null) {
                inputPrimary.removeTextChangedListener(textWatcher);
            }
            inputPrimary.setText(primaryHex);
            if (textWatcher != null) {
                inputPrimary.addTextChangedListener(textWatcher);
            }
            
            // Get current theme colors for other palette colors
            int secondaryColor = resolveThemeColor(com.google.android.material.R.attr.colorSecondary);
            int tertiaryColor = resolveThemeColor(com.google.android.material.R.attr.colorTertiary);
            int surfaceColor = resolveThemeColor(com.google.android.material.R.attr.colorSurface);
            int onSurfaceColor = resolveThemeColor(com.google.android.material.R.attr.colorOnSurface);
            
            updatePreview();
        } finally {
            isUpdatingHex = false;
        }
        
        // Setup text watchers for live preview
        textWatcher = new FieldTextWatcher(new ScreenTaskRunnable(this, 14), 1);
        
        inputPrimary.addTextChangedListener(textWatcher);
        
        // Setup color picker for primary color
        int primaryColor = ThemeManager.getCustomColor(this);
        TextInputLayout inputLayout = this.inputLayout;
        TextInputEditText editText = this.inputPrimary;
        
        // The field cannot be edited or focused but stays clickable, so its text changes only from
        // code and a tap acts like a button.
        editText.setInputType(InputType.TYPE_NULL);
        editText.setKeyListener(null);
        editText.setCursorVisible(false);
        editText.setTextIsSelectable(false);
        editText.setFocusable(false);
        editText.setClickable(true);
        editText.setLongClickable(false);
        editText.setShowSoftInputOnFocus(false);
        
        // Add custom color picker icon
        inputLayout.setEndIconMode(TextInputLayout.END_ICON_CUSTOM);
        inputLayout.setEndIconDrawable(R.drawable.ic_palette);
        inputLayout.setEndIconContentDescription(getString(R.string.content_description_open_color_picker));
        inputLayout.setEndIconTintList(null);
            
        // primaryColor is read once here and passed by value; the one listener serves both the end
        // icon and taps on the field.
        ColorApplyClickListener clickListener = new ColorApplyClickListener(this, editText, primaryColor);

        inputLayout.setEndIconOnClickListener(clickListener);

        editText.setOnClickListener(clickListener);
        
        editText.setOnFocusChangeListener(new FocusClickListener());
        
        MaterialButton pickerCTA = findViewById(R.id.button_color_picker_cta);
        // The call-to-action button is optional in the layout; when present, it gets the saved
        // color as read at this moment.
        if (pickerCTA != null) {
            int currentColor = ThemeManager.getCustomColor(this);
            pickerCTA.setOnClickListener(new OpenColorPickerClickListener(this, currentColor));
        }
        
        MaterialButton buttonApply = findViewById(R.id.button_apply);
        MaterialButton buttonReset = findViewById(R.id.button_reset);
        
        buttonApply.setOnClickListener(new ButtonClickListener(this, 1));

        buttonReset.setOnClickListener(new ButtonClickListener(this, 2));
    }
            
    /**
     * Reads every color from the activity's theme, not from the hex field. Text on each colored
     * strip is black when MaterialColors.isColorLight reports the background as light, and white
     * otherwise.
     */
    public final void updatePreview() {
        // Fetch ALL dynamic colors from the system theme
        int actualPrimary = resolveThemeColor(android.R.attr.colorPrimary);
        int actualSecondary = resolveThemeColor(com.google.android.material.R.attr.colorSecondary);
        int actualTertiary = resolveThemeColor(com.google.android.material.R.attr.colorTertiary);
        int actualSurface = resolveThemeColor(com.google.android.material.R.attr.colorSurface);
        int actualOnSurface = resolveThemeColor(com.google.android.material.R.attr.colorOnSurface);
        
        // Apply system colors to the live preview
        previewCard.setCardBackgroundColor(actualSurface);
        previewTitle.setBackgroundColor(actualPrimary);
        previewTitle.setTextColor(MaterialColors.isColorLight(actualPrimary) ? 
            Color.BLACK : Color.WHITE);
        
        int onSurfaceColor = actualOnSurface;
        previewSubtitle.setTextColor(onSurfaceColor);
        
        // The secondary and tertiary strips are looked up on each call and skipped when the layout
        // lacks them.
        TextView previewSecondary = findViewById(R.id.preview_secondary);
        TextView previewTertiary = findViewById(R.id.preview_tertiary);
        if (previewSecondary != null) {
            previewSecondary.setBackgroundColor(actualSecondary);
            previewSecondary.setTextColor(MaterialColors.isColorLight(actualSecondary) ? 
                Color.BLACK : Color.WHITE);
        }
        if (previewTertiary != null) {
            previewTertiary.setBackgroundColor(actualTertiary);
            previewTertiary.setTextColor(MaterialColors.isColorLight(actualTertiary) ? 
                Color.BLACK : Color.WHITE);
        }
    }
    
    /**
     * Resolves a theme attribute, following references, and returns its data only when the
     * resolved type is a literal color int. An attribute that is missing, or that resolves to any
     * other type, yields the fixed fallback ARGB value instead.
     */
    public final int resolveThemeColor(int attrRes) {
        android.util.TypedValue typedValue = new android.util.TypedValue();
        if (getTheme().resolveAttribute(attrRes, typedValue, true)) {
            if (typedValue.type >= android.util.TypedValue.TYPE_FIRST_COLOR_INT && 
                typedValue.type <= android.util.TypedValue.TYPE_LAST_COLOR_INT) {
                return typedValue.data;
            }
        }
        // Fallback when the attribute doesn't resolve to a color
        return 0xFF0061A4;
    }

    /**
     * hsv holds hue, saturation and value, and it is the only state shared by the square, the
     * slider, the preview updater and the OK listener. callback goes only to the OK listener.
     * Cancel has no listener, so it just closes the dialog.
     */
    public final void showColorPickerDialog(int initialColor, IndexCallback callback) {
        MaterialAlertDialogBuilder builder = 
            new MaterialAlertDialogBuilder(this, 
                com.google.android.material.R.style.ThemeOverlay_Material3_MaterialAlertDialog);
        
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_color_picker, null, false);
        
        HsvColorSquareView saturationValueView = dialogView.findViewById(R.id.color_square);
        HueSliderView hueSlider = dialogView.findViewById(R.id.hue_slider);
        View originalPreview = dialogView.findViewById(R.id.original_preview);
        View selectedPreview = dialogView.findViewById(R.id.selected_preview);
        TextView hexValue = dialogView.findViewById(R.id.color_hex_value);
        
        // Show original color
        originalPreview.setBackgroundColor(initialColor);
        
        float[] hsv = new float[3];
        // colorToHSV gives hue in degrees from 0 to 360, and saturation and value from 0 to 1; for
        // example, 0xFFFF0000 gives {0, 1, 1}.
        Color.colorToHSV(initialColor, hsv);
        
        saturationValueView.setHue(hsv[0]);
        // Saturation and value are plain field assignments through clamp, so the square is
        // invalidated explicitly to redraw.
        saturationValueView.saturation = HsvColorSquareView.clamp(hsv[1]);
        saturationValueView.value = HsvColorSquareView.clamp(hsv[2]);
        saturationValueView.invalidate();
        hueSlider.setHue(hsv[0]);
        
        ColorPreviewUpdater updatePreview = new ColorPreviewUpdater(this, hsv, selectedPreview, hexValue, 2);
        // Running the updater once shows the starting color before any control moves.
        updatePreview.run();
        
        saturationValueView.setOnSaturationValueChangedListener(
            (saturation, value) -> {
                hsv[1] = saturation;
                hsv[2] = value;
                updatePreview.run();
            }
        );
        
        hueSlider.setOnHueChangeListener(
            new HueChangeListener(hsv, saturationValueView, updatePreview, 5)
        );
        
        builder.setTitle(R.string.color_picker_title_primary);
        builder.setView(dialogView);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, new PickerDialogClickListener(5, callback, hsv));
        
        showDialog(builder, 
                    "ColorCustomizationActivity");
    }
    
    /**
     * Returns defaultColor when the field is empty, holds only whitespace, or holds text that
     * parseHexColor rejects; otherwise it returns the parsed color. For example, "  12f  " trims
     * to "12f" and parses as #1122FF.
     */
    public static int parseHexColorOrDefault(TextInputEditText inputEditText, int defaultColor) {
        String hex = inputEditText.getText() != null 
            ? inputEditText.getText().toString().trim() 
            : null;
        if (TextUtils.isEmpty(hex)) {
            return defaultColor;
        }
        try {
            return parseHexColor(hex);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }

    /**
     * hex must not be null; a leading # is optional. Color.parseColor accepts six or eight digits,
     * and other lengths or non-hex characters throw IllegalArgumentException.
     */
    public static int parseHexColor(String hex) {
        if (!hex.startsWith("#")) {
            hex = "#" + hex;
        }
        
        // A three-digit shorthand doubles each digit, so "#0af" becomes "#00aaff".
        if (hex.length() == 4) {
            String r = hex.substring(1, 2);
            String g = hex.substring(2, 3);
            String b = hex.substring(3);
            hex = "#" + r + r + g + g + b + b;
        }
        
        return Color.parseColor(hex.toUpperCase(Locale.US));
    }
}
