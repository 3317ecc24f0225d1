/*
 * Draws integers from the shared provider's Random, from 0 inclusive up to 2147418112 exclusive.
 */
package app.random;

import java.io.Serializable;

public final class SerializableRandomInt extends RandomHolder implements Serializable {
    public final int nextInt() {
        return RandomHolder.random.getRandom().nextInt(2147418112);
    }

    public SerializableRandomInt() {
        super(0);
    }
}
