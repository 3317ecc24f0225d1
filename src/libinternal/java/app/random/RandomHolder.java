/*
 * Picks the shared random provider once, at class load: ThreadLocalRandomSource when the platform
 * API level is known and below 34, otherwise CurrentThreadRandomSource.
 */
package app.random;

import platform.PlatformVersion;
import threadrandom.CurrentThreadRandomSource;

public abstract class RandomHolder {
    public static final SerializableRandomInt randomInt = new SerializableRandomInt();
    public static final RandomProvider random;

    static {
        Integer apiLevel = PlatformVersion.apiLevel;
        random = apiLevel != null && apiLevel.intValue() < 34 ? new ThreadLocalRandomSource() : new CurrentThreadRandomSource();
    }

    public RandomHolder() {
    }

    public RandomHolder(int i) {
    }
}
