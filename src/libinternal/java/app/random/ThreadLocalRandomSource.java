/*
 * Supplies a Random by reading its RandomThreadLocal field and casting the stored object;
 * RandomHolder installs this provider below API level 34.
 */
package app.random;

import java.util.Random;

public final class ThreadLocalRandomSource extends RandomProvider {
    public final RandomThreadLocal threadLocal = new RandomThreadLocal();

    public ThreadLocalRandomSource() {
    }

    @Override // app.random.RandomProvider
    public final Random getRandom() {
        Object obj = this.threadLocal.get();
        return (Random) obj;
    }
}
