/*
 * Edge-to-edge helpers the screens share: each one pads a view by the system-bar insets on the
 * sides it borders (the app bar at the top, lists and ad containers at the bottom), keeping the
 * view's own padding underneath.
 */
package app.dispatch;

import android.view.View;
import android.widget.ListView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Stateless holder of static helpers; every view helper below funnels into padForInsets, and they
 * differ only in which of the three side flags they pass.
 */
public final class AdHelper {
    /**
     * Private, so the class is never instantiated.
     */
    private AdHelper() {
    }

    /** Pads view by the system-bar insets of the chosen sides, on top of its own padding. */
    private static void padForInsets(View view, boolean top, boolean bottom, boolean sides) {
        // A null view is ignored, so callers may pass views that a layout lacks without checking.
        if (view == null) {
            return;
        }
        // The view's padding is read once, here, before the listener exists; each inset pass adds
        // to these saved values rather than to the current padding, so repeated passes never
        // stack. If another helper on this view has already applied insets, that padded value
        // becomes the new base.
        final int left = view.getPaddingLeft();
        final int topPad = view.getPaddingTop();
        final int right = view.getPaddingRight();
        final int bottomPad = view.getPaddingBottom();
        // ViewCompat keeps one insets listener per view, so a second helper called on the same
        // view replaces the first one's behaviour.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            // The mask covers both the system bars and any display cutout, so a notch on a side
            // also pushes the content in.
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            // Example with top and bottom false, sides true: saved padding left 16, top 8, right
            // 16, bottom 8 and bars left 0, right 48 give 16, 8, 64, 8; a later pass with the same
            // insets gives the same result, not 112 on the right.
            v.setPadding(left + (sides ? bars.left : 0), topPad + (top ? bars.top : 0),
                    right + (sides ? bars.right : 0), bottomPad + (bottom ? bars.bottom : 0));
            // The insets are returned unconsumed, so child views still receive them and can pad
            // themselves.
            return insets;
        });
        // Asks for a fresh insets pass, since insets dispatched before the listener was attached
        // would otherwise not reach it until the next layout change.
        ViewCompat.requestApplyInsets(view);
    }

    /** The banner container sits above the navigation bar. */
    public static void setupAdView(View adContainer) {
        // Bottom and sides, no top.
        padForInsets(adContainer, false, true, true);
    }

    /** The list keeps its last rows scrollable clear of the navigation bar. */
    public static void setupListView(ListView listView) {
        if (listView != null) {
            // With clipping off, rows are drawn into the padded side areas while scrolling instead
            // of being cut at the padding edge.
            listView.setClipToPadding(false);
        }
        // Pads only the sides; the bottom padding stays as the layout set it.
        padForInsets(listView, false, false, true);
    }

    public static void applyTopInsets(View view) {
        // Top and sides; for views at the top edge of the window, such as the app bar.
        padForInsets(view, true, false, true);
    }

    public static void applyAppBarInsets(View view) {
        padForInsets(view, true, false, true);
    }

    /**
     * Sides only, like every helper below that passes false for both top and bottom.
     */
    public static void applyListInsets(View view) {
        padForInsets(view, false, false, true);
    }

    public static void applyIndicatorInsets(View view) {
        padForInsets(view, false, false, true);
    }

    public static void applyEdgeInsets(View view) {
        // Bottom and sides, the same flags as the ad-container helpers.
        padForInsets(view, false, true, true);
    }

    public static void applyContentInsets(View view) {
        padForInsets(view, false, false, true);
    }

    public static void applyAdContainerInsets(View view) {
        padForInsets(view, false, true, true);
    }

    public static void setupAdContainer(View view) {
        padForInsets(view, false, true, true);
    }

    public static void prepareAdContainer(View view) {
        padForInsets(view, false, true, true);
    }

    public static void applyBottomInsets(View view) {
        padForInsets(view, false, true, true);
    }

    /**
     * The editor's main area: padded at the sides only, since the app bar above takes the top
     * inset and the banner container below the bottom one.
     */
    public static void applySystemInsets(View view) {
        padForInsets(view, false, false, true);
    }

    public static void applyWindowInsets(View view) {
        padForInsets(view, false, false, true);
    }

    public static void prepareList(View view) {
        padForInsets(view, false, false, true);
    }

    public static void setupContent(View view) {
        padForInsets(view, false, false, true);
    }

    public static void setupContentView(View view) {
        padForInsets(view, false, false, true);
    }

    public static void setupList(View view) {
        padForInsets(view, false, false, true);
    }

    public static void setupPager(androidx.viewpager2.widget.ViewPager2 pager) {
        // Unlike the other content helpers, the pager also takes the bottom inset.
        padForInsets(pager, false, true, true);
    }

    public static void setupScrollView(View view) {
        padForInsets(view, false, false, true);
    }

    public static void setupView(View view) {
        padForInsets(view, false, false, true);
    }

    /** The text-to-speech screen's bottom bar sits above the navigation bar. */
    public static void fitBottomContainer(View view) {
        padForInsets(view, false, true, true);
    }

    public static void fitScrollView(View view) {
        padForInsets(view, false, false, true);
    }

    /** Every voice effect with its name and emoji, in the order the effect pickers show them. */
    public static java.util.List<app.voice.EffectEntry> allEffectItems() {
        // A new list on each call, so a caller may reorder or trim it without affecting other
        // pickers; NONE is always first and REVERSE last.
        java.util.List<app.voice.EffectEntry> items = new java.util.ArrayList<>();
        // Each entry pairs an effect constant with its string resource and the emoji text the
        // picker shows beside it.
        items.add(new app.voice.EffectEntry(app.voice.VoiceEffect.NONE, com.zalledex.ringtone.R.string.effect_none, "\uD83D\uDDE3"));
        items.add(new app.voice.EffectEntry(app.voice.VoiceEffect.CHIPMUNK, com.zalledex.ringtone.R.string.effect_chipmunk, "\uD83D\uDC3F"));
        items.add(new app.voice.EffectEntry(app.voice.VoiceEffect.CHILD, com.zalledex.ringtone.R.string.effect_child, "\uD83D\uDC76"));
        items.add(new app.voice.EffectEntry(app.voice.VoiceEffect.HELIUM, com.zalledex.ringtone.R.string.effect_helium, "\uD83C\uDF88"));
        items.add(new app.voice.EffectEntry(app.voice.VoiceEffect.MONSTER, com.zalledex.ringtone.R.string.effect_monster, "\uD83D\uDC79"));
        items.add(new app.voice.EffectEntry(app.voice.VoiceEffect.ROBOT, com.zalledex.ringtone.R.string.effect_robot, "\uD83E\uDD16"));
        items.add(new app.voice.EffectEntry(app.voice.VoiceEffect.DEEP, com.zalledex.ringtone.R.string.effect_deep, "\uD83D\uDD0A"));
        items.add(new app.voice.EffectEntry(app.voice.VoiceEffect.FAST, com.zalledex.ringtone.R.string.effect_fast, "\u23E9"));
        items.add(new app.voice.EffectEntry(app.voice.VoiceEffect.SLOW, com.zalledex.ringtone.R.string.effect_slow, "\uD83D\uDC22"));
        items.add(new app.voice.EffectEntry(app.voice.VoiceEffect.ECHO, com.zalledex.ringtone.R.string.effect_echo, "\uD83D\uDD01"));
        items.add(new app.voice.EffectEntry(app.voice.VoiceEffect.CAVE, com.zalledex.ringtone.R.string.effect_cave, "\uD83E\uDEA8"));
        items.add(new app.voice.EffectEntry(app.voice.VoiceEffect.MEGAPHONE, com.zalledex.ringtone.R.string.effect_megaphone, "\uD83D\uDCE2"));
        items.add(new app.voice.EffectEntry(app.voice.VoiceEffect.SQUIRREL, com.zalledex.ringtone.R.string.effect_squirrel, "\uD83E\uDD5C"));
        items.add(new app.voice.EffectEntry(app.voice.VoiceEffect.UNDERWATER, com.zalledex.ringtone.R.string.effect_underwater, "\uD83C\uDF0A"));
        items.add(new app.voice.EffectEntry(app.voice.VoiceEffect.TELEPHONE, com.zalledex.ringtone.R.string.effect_telephone, "\u260E"));
        items.add(new app.voice.EffectEntry(app.voice.VoiceEffect.MARTIAN, com.zalledex.ringtone.R.string.effect_martian, "\uD83D\uDC7D"));
        items.add(new app.voice.EffectEntry(app.voice.VoiceEffect.VILLAIN, com.zalledex.ringtone.R.string.effect_villain, "\uD83D\uDE08"));
        items.add(new app.voice.EffectEntry(app.voice.VoiceEffect.FAN, com.zalledex.ringtone.R.string.effect_fan, "\uD83C\uDF00"));
        items.add(new app.voice.EffectEntry(app.voice.VoiceEffect.ZOMBIE, com.zalledex.ringtone.R.string.effect_zombie, "\uD83E\uDDDF"));
        items.add(new app.voice.EffectEntry(app.voice.VoiceEffect.GRAND_CANYON, com.zalledex.ringtone.R.string.effect_grand_canyon, "\uD83C\uDFDE"));
        items.add(new app.voice.EffectEntry(app.voice.VoiceEffect.REVERSE, com.zalledex.ringtone.R.string.effect_reverse, "\u23EA"));
        return items;
    }
}
