/*
 * Writes an Identifier by casting it to IdentifierData and passing its identifier string to the
 * encoder's e method under the single static descriptor.
 */
package sessionreport;

import java.io.IOException;

public final class IdentifierEncoder implements h5.c_2 {
    public static final IdentifierEncoder INSTANCE = new IdentifierEncoder();
    public static final h5.b_2 identifierDescriptor = h5.b_2.a("identifier");

    @Override
    public final void a(Object obj, Object dataEncoder) throws IOException {
        Identifier identifier = (Identifier) obj;
        h5.d_2 e = (h5.d_2) dataEncoder;
        String value = ((IdentifierData) identifier).identifier;
        e.e(identifierDescriptor, value);
    }
}
