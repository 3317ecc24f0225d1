/*
 * Holds the progress bar, error text and retry button of one load-state row, and makes a tap on
 * retry run the given function.
 */
package app.picker;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalledex.ringtone.R;

public final class LoadStateViewHolder extends RecyclerView.ViewHolder {
    public final ProgressBar progressBar;
    public final TextView errorView;
    public final Button retryButton;

    public LoadStateViewHolder(View view, kotlin.jvm.functions.Function0 retry) {
        super(view);
        // The retry function is checked here when the holder is built, so a null one fails at once
        // rather than on the first tap.
        retry.getClass();
        View progressView = view.findViewById(R.id.progress_bar);
        progressView.getClass();
        this.progressBar = (ProgressBar) progressView;
        View errorMessageView = view.findViewById(R.id.error_message);
        errorMessageView.getClass();
        this.errorView = (TextView) errorMessageView;
        View retryView = view.findViewById(R.id.retry_button);
        retryView.getClass();
        this.retryButton = (Button) retryView;
        // The listener holds on to retry, so every tap calls the same function that the adapter
        // passed in.
        this.retryButton.setOnClickListener(new app.ringtone.player.ClickListener(retry, 4));
    }
}
