/*
 * A one-argument function of the kind the decompiled code names by number. The app's code uses
 * only kind 15, ContactRepository's joinToString transform: each id of a chunk becomes a "?"
 * placeholder, its value going into the selection arguments.
 */
package app.coroutine;

import kotlin.jvm.functions.Function1;

public final class LoadTabDataJob implements Function1<Object, CharSequence> {
    public final int kind;

    public LoadTabDataJob(int kind) {
        this.kind = kind;
    }

    @Override
    public final CharSequence invoke(Object obj) {
        return "?";
    }
}
