/*
 * Callback contract whose single method hands a Bundle to the implementer.
 */
package app.callbacks;

import android.os.Bundle;

public interface RewardCallback {
    void deliver(Bundle bundle);
}
