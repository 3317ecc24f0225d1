/*
 * Immutable value that pairs a library name with a required version string; equality, hashing and
 * text form are all derived from both fields.
 */
package app.ui.wrapper;

import com.google.android.gms.internal.ads.d_2;

import o0.f_2;

public final class LibraryVersion {
    public final String libraryName;
    public final String version;

    public LibraryVersion(String str, String str2) {
        this.libraryName = str;
        if (str2 != null) {
            this.version = str2;
        } else {
            // A null version stops construction: f_2.k receives the message, and if it returns,
            // throw null raises a NullPointerException.
            f_2.k("Null version");
            throw null;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj != this) {
            if (obj instanceof LibraryVersion) {
                LibraryVersion libraryVersion = (LibraryVersion) obj;
                if (this.libraryName.equals(libraryVersion.libraryName) && this.version.equals(libraryVersion.version)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Mixes the name hash with the constant before folding in the version, so objects that are
        // equal under equals always hash alike.
        return this.version.hashCode() ^ ((this.libraryName.hashCode() ^ 1000003) * 1000003);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("LibraryVersion{libraryName=");
        sb.append(this.libraryName);
        sb.append(", version=");
        return d_2.m(sb, this.version, "}");
    }
}
