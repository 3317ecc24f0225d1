/*
 * Callback contract whose single method hands an implementer a Bundle together with a String.
 */
package app.callbacks;

import android.os.Bundle;

public interface BundleKeyCallback {
    void deliverWithKey(Bundle bundle, String str);
}
