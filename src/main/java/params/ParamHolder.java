/*
 * The two values EditTagActivity hands to its tree copy (app.dispatch.DispatchRunnable kind 20):
 * the activity as context and the target document's Uri inside the granted tree.
 */
package params;

import android.content.Context;
import android.net.Uri;

public final class ParamHolder {
    public Context context;
    public Uri uri;

    public ParamHolder() {
    }
}
