/*
 * Wraps a name string as a value object whose equality, hash and text form depend only on that
 * name.
 */
package model.event;

import app.log.CoroutineLog;

public final class Encoding {
    public final String name;

    public Encoding(String name) {
        // A null name is reported through CoroutineLog and the constructor then throws, so a
        // constructed instance never holds a null name.
        if (name == null) {
            CoroutineLog.nullArgument("name is null");
            throw null;
        }
        this.name = name;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Encoding)) {
            return false;
        }
        String otherName = ((Encoding) o).name;
        return this.name.equals(otherName);
    }

    @Override
    public final int hashCode() {
        // Equal names hash equally; for the name "a" this is 97 ^ 1000003, which is 999970.
        return name.hashCode() ^ 0xf4243;
    }

    @Override
    public final String toString() {
        return com.google.android.gms.internal.ads.d_2.m(new StringBuilder("Encoding{name=\""), name, "\"}");
    }
}
