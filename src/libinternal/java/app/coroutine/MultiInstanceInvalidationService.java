/*
 * Declares an IInterface whose single call broadcasts an array of names with an integer id.
 */
package app.coroutine;

import android.os.IInterface;

public interface MultiInstanceInvalidationService extends IInterface {
	final String descriptor = "androidx$room$IMultiInstanceInvalidationService".replace('$', '.');

	void broadcastInvalidation(final String[] names, final int id);
}
