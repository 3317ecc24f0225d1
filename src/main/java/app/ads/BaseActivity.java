/*
 * The base of every screen: an AppCompatActivity that applies the chosen colour palette before the
 * screen is built, lays the content edge to edge, and offers the helpers its subclasses share: the
 * dialog builder, showDialog with a tag and the toolbar and app-bar setup.
 */
package app.ads;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.ringtone.ThemeManager;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeManager.applyTheme2(this);
        super.onCreate(savedInstanceState);
    }

    public MaterialAlertDialogBuilder createDialogBuilder() {
        return new MaterialAlertDialogBuilder(this);
    }

    /**
     * Shows the builder's dialog unless the screen is going away; returns null when it was not
     * shown. The tag names the screen in the log.
     */
    public Dialog showDialog(MaterialAlertDialogBuilder builder, String tag) {
        if (isFinishing() || isDestroyed()) {
            Log.w(tag, "Skip showing dialog because activity is finishing or destroyed");
            return null;
        }
        try {
            return builder.show();
        } catch (WindowManager.BadTokenException e) {
            Log.e(tag, "Failed to show dialog due to invalid window token", e);
            return null;
        }
    }

    /**
     * Edge to edge: the app bar takes the status-bar inset as top padding and the toolbar the
     * side insets, so the title stays clear of the system bars.
     */
    public static void setupAppBar(Toolbar toolbar, AppBarLayout appBarLayout) {
        ViewCompat.setOnApplyWindowInsetsListener(appBarLayout, (view, insets) -> {
            androidx.core.graphics.Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            view.setPadding(view.getPaddingLeft(), bars.top, view.getPaddingRight(), view.getPaddingBottom());
            toolbar.setPadding(bars.left, toolbar.getPaddingTop(), bars.right, toolbar.getPaddingBottom());
            return insets;
        });
        ViewCompat.requestApplyInsets(appBarLayout);
    }
}
