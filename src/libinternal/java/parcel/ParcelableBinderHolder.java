/*
 * Parcels itself as a strong binder: the first write lazily creates a FutureCallback bound to this
 * holder, and later writes reuse it. onResult is an empty hook that subclasses can override.
 */
package parcel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableBinderHolder implements Parcelable {
    public static final Creator<ParcelableBinderHolder> CREATOR = new android.support.v4.media.a_2(19);
    public FileUtils binder;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Locking on this means that concurrent writes create only one binder.
        synchronized (this) {
            if (this.binder == null) {
                this.binder = new FutureCallback(this);
            }
            parcel.writeStrongBinder(this.binder.asBinder());
        }
    }

    public void onResult(int i, Bundle bundle) {
    }
}
