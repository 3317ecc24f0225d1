/*
 * A RecyclerView adapter with either zero rows or one row, showing the current paging load state.
 * There is one row while loading or after an error, and none in any other state. Whatever replaces
 * loadState decides what the next bind shows. The retry function is handed to every holder this
 * adapter creates.
 */
package app.picker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalledex.ringtone.R;

import java.util.Objects;

public final class LoadStateAdapter extends RecyclerView.Adapter {
    /**
     * Starts in a state that is neither loading nor error, so the adapter begins with no rows.
     */
    public androidx.paging.LoadState loadState = new androidx.paging.LoadState.NotLoading(false);
    public final kotlin.jvm.functions.Function0 retryAction;

    public LoadStateAdapter(kotlin.jvm.functions.Function0 retryAction) {
        this.retryAction = retryAction;
    }

    @Override
    public final int getItemCount() {
        androidx.paging.LoadState loadState = this.loadState;
        loadState.getClass();
        // Example: a loading or error state gives 1, and any other state, including the initial
        // one, gives 0.
        return (loadState instanceof androidx.paging.LoadState.Loading) || (loadState instanceof androidx.paging.LoadState.Error) ? 1 : 0;
    }

    @Override
    public final int getItemViewType(int position) {
        this.loadState.getClass();
        // There is only one row layout, so the view type is always 0.
        return 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        holder.getClass();
        androidx.paging.LoadState loadState = this.loadState;
        LoadStateViewHolder loadStateHolder = (LoadStateViewHolder) holder;
        loadState.getClass();
        TextView errorView = loadStateHolder.errorView;
        // 0 is VISIBLE and 8 is GONE. The spinner shows only while loading.
        loadStateHolder.progressBar.setVisibility(loadState instanceof androidx.paging.LoadState.Loading ? 0 : 8);
        boolean isError = loadState instanceof androidx.paging.LoadState.Error;
        errorView.setVisibility(isError ? 0 : 8);
        // The error text and the retry button always share the same visibility.
        loadStateHolder.retryButton.setVisibility(isError ? 0 : 8);
        if (isError) {
            String message = ((androidx.paging.LoadState.Error) loadState).getError().getLocalizedMessage();
            // A throwable without a localized message falls back to the generic error-loading
            // string, so the text is never null.
            if (message == null) {
                message = loadStateHolder.itemView.getContext().getString(R.string.error_loading);
                message.getClass();
            }
            errorView.setText(message);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        parent.getClass();
        androidx.paging.LoadState loadState = this.loadState;
        loadState.getClass();
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row to the parent on its own.
        View view = inflater.inflate(R.layout.item_load_state, parent, false);
        return new LoadStateViewHolder(Objects.requireNonNull(view), this.retryAction);
    }
}
