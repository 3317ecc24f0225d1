/*
 * Grid adapter of the category screen (ImageGridActivity): one square tile per online ringtone
 * category, in the position order RingtoneCategoryActivity expects (0 hot ... 32 birthday), showing
 * the category's name on a coloured background.
 */
package app.ringtone.player;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalledex.ringtone.R;

/**
 * Positions are the category indexes: getItemId returns the position, and getCount is the length
 * of TITLES, 33 tiles.
 */
public final class ImageAdapter extends BaseAdapter {
    /** Category names by grid position. */
    public static final int[] TITLES = {
            R.string.download_category_hot, R.string.download_category_tiktok, R.string.download_category_ringtone,
            R.string.download_category_notification, R.string.download_category_alarm, R.string.download_category_funny,
            R.string.download_category_dynamic, R.string.download_category_soft, R.string.download_category_festival,
            R.string.download_category_halloween, R.string.download_category_nature, R.string.download_category_apple,
            R.string.download_category_animal, R.string.download_category_children, R.string.download_category_mozart,
            R.string.download_category_classical, R.string.download_category_retro, R.string.download_category_pop,
            R.string.download_category_zen, R.string.download_category_love, R.string.download_category_meditation,
            R.string.download_category_yoga, R.string.download_category_hiphop, R.string.download_category_kpop,
            R.string.download_category_movie, R.string.download_category_electric, R.string.download_category_game,
            R.string.download_category_japan, R.string.download_category_latin, R.string.download_category_india,
            R.string.download_category_asmr, R.string.download_category_summer, R.string.download_category_birthday
    };
    /** Tile colours, repeated along the grid. */
    private static final int[] COLORS = {0xFF0061A4, 0xFF2E7D32, 0xFFEF6C00, 0xFF6A1B9A, 0xFF3949AB, 0xFFC62828, 0xFF00796B};

    public final Activity activity;

    public ImageAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Every entry of TITLES becomes one tile, so the grid grows or shrinks with that array,
        // while COLORS need not match its length.
        return TITLES.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the resolved title text, not the resource id that getView sets.
        return activity.getString(TITLES[position]);
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, which is also the index into TITLES.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a recycled TextView is reused; any other view is dropped and a fresh tile is built.
        TextView tile = convertView instanceof TextView ? (TextView) convertView : null;
        if (tile == null) {
            // The tile height is 100 dp converted to pixels for this screen and truncated to int:
            // at density 2.0 that is 200 px; the width fills the grid column.
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
                    activity.getResources().getDisplayMetrics());
            tile = new TextView(activity);
            tile.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            tile.setGravity(Gravity.CENTER);
            tile.setTextColor(Color.WHITE);
            tile.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        // Text and colour are set on every bind, because a recycled tile still shows the previous
        // position's title and colour.
        tile.setText(TITLES[position]);
        // Colours cycle by position modulo the seven entries: position 9 takes COLORS[2], the same
        // as position 2.
        tile.setBackgroundColor(COLORS[position % COLORS.length]);
        return tile;
    }
}
