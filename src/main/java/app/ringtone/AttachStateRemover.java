/*
 * Asks for a fresh insets dispatch once a view is attached, since insets reach only attached
 * views, then unregisters itself so this happens only once.
 */
package app.ringtone;

import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * Requests window insets once the View is attached, then removes itself.
 */
public final class AttachStateRemover implements View.OnAttachStateChangeListener {

    @Override
    public void onViewAttachedToWindow(View v) {
        ViewCompat.requestApplyInsets(v);
        v.removeOnAttachStateChangeListener(this);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {}
}
