/*
 * Keeps a picker view's saved state in a Parcel: an int position, an int offset and a nested child
 * Parcelable, on top of the base View state. The two-argument constructor reads these back in
 * exactly the order that writeToParcel writes them, so the two must always change together.
 * Reading them in a different order would mix up position and offset.
 */
package app.picker.state;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import androidx.appcompat.widget.r3_2;

public final class PickerSavedState extends View.BaseSavedState {
    public static final Parcelable.Creator<PickerSavedState> CREATOR = new r3_2(7);
    public int position;
    public int offset;
    public Parcelable childState;

    public PickerSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        this.position = parcel.readInt();
        this.offset = parcel.readInt();
        // The class loader is passed so that the nested state can be rebuilt from its own class.
        this.childState = parcel.readParcelable(classLoader);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(this.position);
        parcel.writeInt(this.offset);
        parcel.writeParcelable(this.childState, flags);
    }

    public PickerSavedState(Parcel parcel) {
        super(parcel);
    }

    public PickerSavedState(Parcelable parcelable) {
        super(parcelable);
    }
}
