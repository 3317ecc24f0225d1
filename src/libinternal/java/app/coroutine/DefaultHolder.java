/*
 * Gives every ServiceHolder subclass one shared SettingsTransformV3, created once at class load.
 */
package app.coroutine;

import holder.ServiceHolder;
import settings.SettingsTransformV3;

public abstract class DefaultHolder implements ServiceHolder {
	public static final SettingsTransformV3 sharedLock;

	static {
		sharedLock = new SettingsTransformV3();
	}
}
