/*
 * Supplies the SessionConfigDataSerializer singleton as the serializer for session configs.
 */
package sessionconfig;

public final class SessionConfigSerializers {
    public final j8.a_2 serializer() {
        return SessionConfigDataSerializer.INSTANCE;
    }
}
