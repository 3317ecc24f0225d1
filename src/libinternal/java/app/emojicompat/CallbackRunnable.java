/*
 * Defers one of three callback deliveries so they can be posted and run later. The constructor
 * used sets kind, payload holds the target and value is the number passed along. Kind 0 tells a
 * snapshot of init callbacks about success or failure, kind 1 passes a failure code to a wrapped
 * FontCallback, and kind 2 smooth-scrolls a list view to a position.
 */
package app.emojicompat;

import androidx.recyclerview.widget.RecyclerView;

import font.FontCallback;
import futures.FutureUtils;
import views.ItemListView;
import app.ui.wrapper.MultiTypeWrapper;

import java.util.ArrayList;
import java.util.List;

public final class CallbackRunnable implements Runnable {
    public final int kind;
    public final Object payload;
    public final int value;

    public CallbackRunnable(List list, int i, Throwable th) {
        this.kind = 0;
        FutureUtils.checkNotNull(list, "initCallbacks cannot be null");
        // The list is copied, so callbacks added to or removed from the caller's list later don't
        // change who is notified.
        this.payload = new ArrayList(list);
        this.value = i;
    }

    @Override
    public final void run() {
        int i = this.kind;
        int i2 = 0;
        int i3 = this.value;
        switch (i) {
            case 0:
                ArrayList arrayList = (ArrayList) this.payload;
                i = arrayList.size();
                // Only value 1 means success: 1 calls onInitialized on every copied callback, and
                // any other value, such as 2, calls onFailed on each.
                if (i3 != 1) {
                    while (i2 < i) {
                        ((InitCallback) arrayList.get(i2)).onFailed();
                        i2++;
                    }
                    return;
                }
                while (i2 < i) {
                    ((InitCallback) arrayList.get(i2)).onInitialized();
                    i2++;
                }
                return;
            case 1:
                FontCallback fontCallback = (FontCallback) ((MultiTypeWrapper) this.payload).delegate;
                if (fontCallback != null) {
                    fontCallback.onFontRetrievalFailed(i3);
                    return;
                }
                return;
            // Any kind other than 0 or 1 lands here, and the ItemListView stored by the third
            // constructor is used as a RecyclerView.
            default:
                ((RecyclerView) this.payload).smoothScrollToPosition(i3);
                return;
        }
    }

    public CallbackRunnable(MultiTypeWrapper multiTypeWrapper, int i) {
        this.kind = 1;
        this.payload = multiTypeWrapper;
        this.value = i;
    }

    public CallbackRunnable(int i, ItemListView listView) {
        this.kind = 2;
        this.value = i;
        this.payload = listView;
    }
}
