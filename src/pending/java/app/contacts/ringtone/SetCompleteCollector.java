/*
 * Collects RingtoneSetComplete values; any non-null value that passes the cast returns b7.q_2.a,
 * and only a null value reaches v3_2.b.
 */
package app.contacts.ringtone;

import androidx.appcompat.widget.v3_2;

public final class SetCompleteCollector implements b8.j_2 {
    @Override
    public final Object a(Object value, f7.c_2 continuation) {
        RingtoneSetComplete ringtoneSetComplete = (RingtoneSetComplete) value;
        if (ringtoneSetComplete instanceof RingtoneSetComplete) {
            return b7.q_2.a;
        }
        v3_2.b();
        return null;
    }
}
