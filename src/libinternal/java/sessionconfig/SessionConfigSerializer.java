/*
 * Persists a SessionConfig as text through the app.storage x0_2 contract, using an all-null config
 * as the default value.
 */
package sessionconfig;

import androidx.datastore.core.CorruptionException;

import b7.q_2;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.storage.f1_2;
import app.storage.x0_2;

public final class SessionConfigSerializer implements x0_2 {
    public static final SessionConfigSerializer INSTANCE = new SessionConfigSerializer();
    public static final SessionConfig DEFAULT_CONFIG = new SessionConfig(null, null, null, null, null);

    @Override
    public final Object getDefaultValue() {
        return DEFAULT_CONFIG;
    }

    @Override
    public final Object readFrom(InputStream input, f7.c_2 continuation) throws CorruptionException {
        try {
            o8.b_2 json = o8.b_2.d;
            // The stream is cast to FileInputStream and read whole. Any failure here or during
            // parsing, including a failed cast, is rethrown as CorruptionException.
            byte[] bytes = android.support.v4.media.session.a_2.r((FileInputStream) input);
            String text = new String(bytes, w7.a_2.a);
            // Parsed by o8.b_2.d with the serializer from SessionConfig.Companion, the same
            // serializer writeTo uses, with w7.a_2.a as the charset on both sides.
            return (SessionConfig) json.a(SessionConfig.Companion.serializer(), text);
        } catch (Exception e) {
            throw new CorruptionException("Cannot parse session configs", e);
        }
    }

    @Override
    public final Object writeTo(Object obj, OutputStream output, f7.c_2 continuation) throws IOException {
        SessionConfig config = (SessionConfig) obj;
        String info = o8.b_2.d.b(SessionConfig.Companion.serializer(), config);
        byte[] bytes = info.getBytes(w7.a_2.a);
        // The bytes go straight to the m field of the f1_2 stream rather than through the
        // OutputStream methods.
        f1_2 storageDeleteProvider = (f1_2) output;
        storageDeleteProvider.m.write(bytes);
        return q_2.a;
    }
}
