/*
 * Shows a screen of theme palette cards, marks the palette stored under the
 * color_palette_preference key, and lets the user pick another. onCreate looks up each card and
 * its check icon, fills the preview cards through bindPaletteCard, and hides the dynamic and
 * custom options when ThemeManager says they do not apply. It then loads the stored key into
 * selectedPalette and gives each visible card a click handler. A pick goes through applyPalette,
 * which stores the key, refreshes the marks with updateSelectionIndicators and recreates the
 * activity. Leaving by back or the toolbar writes selectedPalette again and returns RESULT_OK.
 */
package com.zalledex.ringtone.util;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.zalledex.ringtone.R;

import app.dispatch.AdHelper;
import app.dispatch.ScreenTaskRunnable;

import app.ads.BaseActivity;

import android.preference.PreferenceManager;

import app.ringtone.ThemeManager;
import app.ringtone.ThemeSelectorClickListener;

/**
 * The card and icon fields are filled once in onCreate and read by updateSelectionIndicators,
 * which null-checks each, so a layout lacking a view leaves that field null without failing there.
 */
public class ThemeSelectorActivity extends BaseActivity {

    /**
     * Passed to setStrokeColor to clear a card's outline; as an ARGB color int, 0 is fully
     * transparent.
     */
    public static final int ZERO_VALUE = 0;

    public FrameLayout adContainer;
    public com.google.android.gms.ads.AdView adView;

    public MaterialCardView dynamicThemeCard;
    public MaterialCardView oceanThemeCard;
    public MaterialCardView forestThemeCard;
    public MaterialCardView sunsetThemeCard;
    public MaterialCardView violetThemeCard;
    public MaterialCardView customThemeCard;
    public MaterialCardView indigoThemeCard;
    public MaterialCardView crimsonThemeCard;
    public MaterialCardView tealThemeCard;

    /**
     * The seven palette icons are found inside their preview views under the shared id
     * iv_selected, while the dynamic and custom icons have their own ids in the main layout.
     */
    public ImageView dynamicSelectedIcon;
    public ImageView oceanSelectedIcon;
    public ImageView forestSelectedIcon;
    public ImageView sunsetSelectedIcon;
    public ImageView violetSelectedIcon;
    public ImageView customSelectedIcon;
    public ImageView indigoSelectedIcon;
    public ImageView crimsonSelectedIcon;
    public ImageView tealSelectedIcon;

    /**
     * Palette key for the current choice, compared in updateSelectionIndicators against dynamic,
     * ocean, forest, sunset, violet, indigo, crimson, teal and custom; null or any other value
     * marks no card.
     */
    public String selectedPalette;
    /**
     * Cached once from ThemeManager so the dynamic card's hiding and its click wiring later in
     * onCreate agree.
     */
    public boolean dynamicColorsSupported;

    @Override
    public final void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_selector);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        BaseActivity.setupAppBar(toolbar, findViewById(R.id.appbar_layout));
        
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // The navigation click goes through onBackPressed, so this exit also saves selectedPalette
        // and sets RESULT_OK.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        dynamicThemeCard = findViewById(R.id.card_dynamic_theme);
        oceanThemeCard = findViewById(R.id.card_ocean_theme);
        forestThemeCard = findViewById(R.id.card_forest_theme);
        sunsetThemeCard = findViewById(R.id.card_sunset_theme);
        violetThemeCard = findViewById(R.id.card_violet_theme);
        customThemeCard = findViewById(R.id.card_custom_theme);
        indigoThemeCard = findViewById(R.id.card_indigo_theme);
        crimsonThemeCard = findViewById(R.id.card_crimson_theme);
        tealThemeCard = findViewById(R.id.card_teal_theme);

        dynamicSelectedIcon = findViewById(R.id.iv_dynamic_selected);
        View oceanPreview = findViewById(R.id.ocean_preview);
        View forestPreview = findViewById(R.id.forest_preview);
        View sunsetPreview = findViewById(R.id.sunset_preview);
        View violetPreview = findViewById(R.id.violet_preview);
        View indigoPreview = findViewById(R.id.indigo_preview);
        View crimsonPreview = findViewById(R.id.crimson_preview);
        View tealPreview = findViewById(R.id.teal_preview);

        // Each preview is optional; when present, its check icon is taken from inside it, and
        // bindPaletteCard fills its text and three swatches from that palette's light primary,
        // secondary and tertiary colors.
        if (oceanPreview != null) {
            oceanSelectedIcon = oceanPreview.findViewById(R.id.iv_selected);
            bindPaletteCard(oceanPreview, "Ocean", getColor(R.color.palette_ocean_light_primary), getColor(R.color.palette_ocean_light_secondary), getColor(R.color.palette_ocean_light_tertiary));
        }
        if (forestPreview != null) {
            forestSelectedIcon = forestPreview.findViewById(R.id.iv_selected);
            bindPaletteCard(forestPreview, "Forest", getColor(R.color.palette_forest_light_primary), getColor(R.color.palette_forest_light_secondary), getColor(R.color.palette_forest_light_tertiary));
        }
        if (sunsetPreview != null) {
            sunsetSelectedIcon = sunsetPreview.findViewById(R.id.iv_selected);
            bindPaletteCard(sunsetPreview, "Sunset", getColor(R.color.palette_sunset_light_primary), getColor(R.color.palette_sunset_light_secondary), getColor(R.color.palette_sunset_light_tertiary));
        }
        if (violetPreview != null) {
            violetSelectedIcon = violetPreview.findViewById(R.id.iv_selected);
            bindPaletteCard(violetPreview, "Violet", getColor(R.color.palette_violet_light_primary), getColor(R.color.palette_violet_light_secondary), getColor(R.color.palette_violet_light_tertiary));
        }
        if (indigoPreview != null) {
            indigoSelectedIcon = indigoPreview.findViewById(R.id.iv_selected);
            bindPaletteCard(indigoPreview, "Indigo", getColor(R.color.palette_indigo_light_primary), getColor(R.color.palette_indigo_light_secondary), getColor(R.color.palette_indigo_light_tertiary));
        }
        if (crimsonPreview != null) {
            crimsonSelectedIcon = crimsonPreview.findViewById(R.id.iv_selected);
            bindPaletteCard(crimsonPreview, "Crimson", getColor(R.color.palette_crimson_light_primary), getColor(R.color.palette_crimson_light_secondary), getColor(R.color.palette_crimson_light_tertiary));
        }
        if (tealPreview != null) {
            tealSelectedIcon = tealPreview.findViewById(R.id.iv_selected);
            bindPaletteCard(tealPreview, "Teal", getColor(R.color.palette_teal_light_primary), getColor(R.color.palette_teal_light_secondary), getColor(R.color.palette_teal_light_tertiary));
        }

        customSelectedIcon = findViewById(R.id.iv_custom_selected);

        adContainer = findViewById(R.id.ad_view_container);
        if (adContainer != null) {
            AdHelper.setupAdContainer(adContainer);
        }
        View contentScroll = findViewById(R.id.content_scroll);
        if (contentScroll != null) {
            AdHelper.setupContentView(contentScroll);
        }

        // When dynamic color is unsupported, both the section title and the dynamic card are
        // removed from the layout with GONE.
        dynamicColorsSupported = ThemeManager.supportsDynamicColor2();
        if (!dynamicColorsSupported) {
            findViewById(R.id.tv_dynamic_colors_title).setVisibility(android.view.View.GONE);
            dynamicThemeCard.setVisibility(android.view.View.GONE);
        }

        // The custom card and its title are hidden when dynamic color is unsupported or dark mode
        // is on, so in those cases the listener set below is unreachable by touch.
        if (!ThemeManager.supportsDynamicColor2() || ThemeManager.isDarkMode(this)) {
            View customTitle = findViewById(R.id.tv_custom_theme_title);
            if (customTitle != null) {
                customTitle.setVisibility(android.view.View.GONE);
            }
            if (customThemeCard != null) {
                customThemeCard.setVisibility(android.view.View.GONE);
            }
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.getString("color_palette_preference", null);
        // Falls back to ThemeManager's default palette key when nothing has been stored yet.
        selectedPalette = prefs.getString("color_palette_preference", ThemeManager.getDefaultPaletteValue());

        // The dynamic card gets a listener only when it was left visible above.
        if (dynamicColorsSupported) {
            dynamicThemeCard.setOnClickListener(v -> applyPalette("dynamic"));
        }
        if (oceanThemeCard != null) {
            oceanThemeCard.setOnClickListener(v -> applyPalette("ocean"));
        }
        if (forestThemeCard != null) {
            forestThemeCard.setOnClickListener(v -> applyPalette("forest"));
        }
        if (sunsetThemeCard != null) {
            sunsetThemeCard.setOnClickListener(v -> applyPalette("sunset"));
        }
        if (violetThemeCard != null) {
            violetThemeCard.setOnClickListener(v -> applyPalette("violet"));
        }
        if (indigoThemeCard != null) {
            indigoThemeCard.setOnClickListener(v -> applyPalette("indigo"));
        }
        if (crimsonThemeCard != null) {
            crimsonThemeCard.setOnClickListener(v -> applyPalette("crimson"));
        }
        if (tealThemeCard != null) {
            tealThemeCard.setOnClickListener(v -> applyPalette("teal"));
        }
        if (customThemeCard != null) {
            customThemeCard.setOnClickListener(new ThemeSelectorClickListener(this, 1));
        }

        // Must run after selectedPalette is loaded and every card and icon is looked up, since it
        // reads those fields.
        updateSelectionIndicators();

        if (adContainer != null) {
            adContainer.post(new ScreenTaskRunnable(this, 17));
        }
    }

    /**
     * Routes the action bar Up action through onBackPressed, then returns true to mark it handled.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Fills one preview card: the themeName picks its title and description strings, and the three
     * color ints paint its swatches. Each child view is looked up inside the preview and skipped
     * when absent.
     */
    public final void bindPaletteCard(View preview, String themeName, int primaryColor, int secondaryColor, int tertiaryColor) {
        TextView themeTitle = preview.findViewById(R.id.tv_theme_name);
        if (themeTitle != null) {
            int titleRes;
            // Any name not listed, Ocean included, falls to the Ocean title; for example "Teal"
            // yields theme_palette_teal, while "Aqua" would show the Ocean title.
            switch (themeName) {
                case "Forest":
                    titleRes = R.string.theme_palette_forest;
                    break;
                case "Sunset":
                    titleRes = R.string.theme_palette_sunset;
                    break;
                case "Violet":
                    titleRes = R.string.theme_palette_violet;
                    break;
                case "Indigo":
                    titleRes = R.string.theme_palette_indigo;
                    break;
                case "Crimson":
                    titleRes = R.string.theme_palette_crimson;
                    break;
                case "Teal":
                    titleRes = R.string.theme_palette_teal;
                    break;
                default:
                    titleRes = R.string.theme_palette_ocean;
                    break;
            }
            themeTitle.setText(getString(titleRes));
        }

        TextView themeDescription = preview.findViewById(R.id.tv_theme_description);
        if (themeDescription != null) {
            int descriptionRes;
            // Uses the same name mapping as the title switch, so an unknown name shows the Ocean
            // description.
            switch (themeName) {
                case "Forest":
                    descriptionRes = R.string.theme_forest_description;
                    break;
                case "Sunset":
                    descriptionRes = R.string.theme_sunset_description;
                    break;
                case "Violet":
                    descriptionRes = R.string.theme_violet_description;
                    break;
                case "Indigo":
                    descriptionRes = R.string.theme_indigo_description;
                    break;
                case "Crimson":
                    descriptionRes = R.string.theme_crimson_description;
                    break;
                case "Teal":
                    descriptionRes = R.string.theme_teal_description;
                    break;
                default:
                    descriptionRes = R.string.theme_ocean_description;
                    break;
            }
            themeDescription.setText(getString(descriptionRes));
        }

        View primarySwatch = preview.findViewById(R.id.color_primary);
        View secondarySwatch = preview.findViewById(R.id.color_secondary);
        View tertiarySwatch = preview.findViewById(R.id.color_tertiary);
        
        // The swatches take the colors unchanged as background colors.
        if (primarySwatch != null) primarySwatch.setBackgroundColor(primaryColor);
        if (secondarySwatch != null) secondarySwatch.setBackgroundColor(secondaryColor);
        if (tertiarySwatch != null) tertiarySwatch.setBackgroundColor(tertiaryColor);
    }

    /**
     * Null-tolerant, since some cards may be absent from the layout.
     */
    public static void clearStroke(MaterialCardView card) {
        if (card != null) card.setStrokeColor(ZERO_VALUE);
    }

    /**
     * Resets every check icon to GONE and every card stroke to transparent, then marks only the
     * card matching selectedPalette. Clearing all first keeps at most one card marked, whatever
     * was shown before.
     */
    public final void updateSelectionIndicators() {
        if (dynamicSelectedIcon != null) dynamicSelectedIcon.setVisibility(android.view.View.GONE);
        if (oceanSelectedIcon != null) oceanSelectedIcon.setVisibility(android.view.View.GONE);
        if (forestSelectedIcon != null) forestSelectedIcon.setVisibility(android.view.View.GONE);
        if (sunsetSelectedIcon != null) sunsetSelectedIcon.setVisibility(android.view.View.GONE);
        if (violetSelectedIcon != null) violetSelectedIcon.setVisibility(android.view.View.GONE);
        if (customSelectedIcon != null) customSelectedIcon.setVisibility(android.view.View.GONE);
        if (indigoSelectedIcon != null) indigoSelectedIcon.setVisibility(android.view.View.GONE);
        if (crimsonSelectedIcon != null) crimsonSelectedIcon.setVisibility(android.view.View.GONE);
        if (tealSelectedIcon != null) tealSelectedIcon.setVisibility(android.view.View.GONE);

        clearStroke(dynamicThemeCard);
        clearStroke(oceanThemeCard);
        clearStroke(forestThemeCard);
        clearStroke(sunsetThemeCard);
        clearStroke(violetThemeCard);
        clearStroke(customThemeCard);
        clearStroke(indigoThemeCard);
        clearStroke(crimsonThemeCard);
        clearStroke(tealThemeCard);

        MaterialCardView activeCard = null;
        ImageView activeIcon = null;
        // Example: selectedPalette "forest" picks forestThemeCard and forestSelectedIcon; a hidden
        // card, such as dynamic on an unsupported device, is still marked but stays unseen.
        if ("dynamic".equals(selectedPalette)) { activeCard = dynamicThemeCard; activeIcon = dynamicSelectedIcon; }
        else if ("ocean".equals(selectedPalette)) { activeCard = oceanThemeCard; activeIcon = oceanSelectedIcon; }
        else if ("forest".equals(selectedPalette)) { activeCard = forestThemeCard; activeIcon = forestSelectedIcon; }
        else if ("sunset".equals(selectedPalette)) { activeCard = sunsetThemeCard; activeIcon = sunsetSelectedIcon; }
        else if ("violet".equals(selectedPalette)) { activeCard = violetThemeCard; activeIcon = violetSelectedIcon; }
        else if ("indigo".equals(selectedPalette)) { activeCard = indigoThemeCard; activeIcon = indigoSelectedIcon; }
        else if ("crimson".equals(selectedPalette)) { activeCard = crimsonThemeCard; activeIcon = crimsonSelectedIcon; }
        else if ("teal".equals(selectedPalette)) { activeCard = tealThemeCard; activeIcon = tealSelectedIcon; }
        else if ("custom".equals(selectedPalette)) { activeCard = customThemeCard; activeIcon = customSelectedIcon; }

        // The highlight uses the light primary color whatever the current mode.
        if (activeCard != null) activeCard.setStrokeColor(getColor(R.color.md_theme_light_primary));
        if (activeIcon != null) activeIcon.setVisibility(android.view.View.VISIBLE);
    }

    /**
     * Called from each palette card's click with its fixed key.
     */
    public final void applyPalette(String palette) {
        selectedPalette = palette;
        // commit writes synchronously, so the value is stored before recreate, and the rebuilt
        // activity's onCreate reads it back from the same preferences.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("color_palette_preference", selectedPalette).commit();
        updateSelectionIndicators();
        // Recreating rebuilds the screen so the newly chosen palette takes effect on it.
        recreate();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            String action = data.getStringExtra("color_customization_action");
            // "saved" selects the custom palette; "reset" returns to ThemeManager's default key.
            // Any other action value changes nothing.
            if ("saved".equals(action)) {
                selectedPalette = "custom";
                updateSelectionIndicators();
                // As in applyPalette, the marks are refreshed and the activity is rebuilt after
                // the choice changes.
                recreate();
            } else if ("reset".equals(action)) {
                selectedPalette = ThemeManager.getDefaultPaletteValue();
                updateSelectionIndicators();
                recreate();
            }
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public final void onBackPressed() {
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putString("color_palette_preference", selectedPalette)
                .commit();
        // The result is set before super.onBackPressed so it is in place when the activity
        // finishes.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
