/*
 * Holds two steps in one class, chosen by kind. Kind 0 narrows a contact list by a query string.
 * Any other kind folds entries from an x0.f_2 source into a z0.b_2 snapshot without overwriting
 * keys that already exist. Method b builds a fresh instance for each call, stores its two inputs
 * in input and extra, and runs invokeSuspend at once, so one object never serves two calls.
 */
package app.contacts.ringtone;

import a.a_2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import model.ContactItem;

public final class ContactFilterContinuation extends h7.h_2 implements p7.q_2 {
    /**
     * input and extra are set only by b before invokeSuspend runs: kind 0 stores the list and the
     * query, other kinds store the source and the current snapshot.
     */
    public Object input;
    public Object extra;
    public final int kind;

    public ContactFilterContinuation(int i, f7.c_2 continuation, int i2) {
        super(i, continuation);
        this.kind = i2;
    }

    @Override // p7.q_2
    public final Object b(Object obj, Object obj2, Object obj3) {
        switch (this.kind) {
            case 0:
                List list = (List) obj;
                String str = (String) obj2;
                f7.c_2 continuation = (f7.c_2) obj3;
                ContactFilterContinuation contactFilterContinuation = new ContactFilterContinuation(3, continuation, 0);
                contactFilterContinuation.input = list;
                contactFilterContinuation.extra = str;
                return contactFilterContinuation.invokeSuspend(b7.q_2.a);
            default:
                x0.f_2 prefs = (x0.f_2) obj;
                z0.b_2 preferences = (z0.b_2) obj2;
                f7.c_2 continuation2 = (f7.c_2) obj3;
                ContactFilterContinuation contactFilterContinuation2 = new ContactFilterContinuation(3, continuation2, 1);
                contactFilterContinuation2.input = prefs;
                contactFilterContinuation2.extra = preferences;
                return contactFilterContinuation2.invokeSuspend(b7.q_2.a);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.kind) {
            case 0:
                // Keep only the contacts whose name contains the query, ignoring case.
                Iterable items = (List) this.input;
                String query = (String) this.extra;
                // a_2.v receives the resume value before any work is done.
                a_2.v(obj);
                // When w7.e_2.L(query) is true, the incoming list object is returned unfiltered;
                // otherwise a new list keeps the matching items in their incoming order.
                if (!w7.e_2.L(query)) {
                    ArrayList matches = new ArrayList();
                    for (Object item : items) {
                        if (w7.e_2.G(((ContactItem) item).name, query, true)) {
                            matches.add(item);
                        }
                    }
                    items = matches;
                }
                return items;
            default:
                // Copy the shared preferences entries whose keys are not present yet into the preferences.
                a_2.v(obj);
                x0.f_2 sharedPrefs = (x0.f_2) this.input;
                z0.b_2 current = (z0.b_2) this.extra;
                // Collects the name field of each existing key, so later lookups compare plain
                // strings.
                Iterable keys = current.a().keySet();
                ArrayList existingNames = new ArrayList(c7.l_2.Y(keys, 10));
                for (z0.d_2 key : (Iterable<z0.d_2>) keys) {
                    existingNames.add(key.a);
                }
                Map<String, ?> all = sharedPrefs.a.getAll();
                all.getClass();
                LinkedHashMap filteredEntries = new LinkedHashMap();
                // Source order is kept throughout because every map built here is a LinkedHashMap.
                for (Map.Entry entry : all.entrySet()) {
                    String entryKey = (String) entry.getKey();
                    Set set = sharedPrefs.b;
                    // A null b makes every entry eligible; otherwise only the keys listed in b
                    // are.
                    if (set == null || set.contains(entryKey)) {
                        filteredEntries.put(entry.getKey(), entry.getValue());
                    }
                }
                LinkedHashMap copied = new LinkedHashMap(c7.v_2.A(filteredEntries.size()));
                for (Map.Entry entry : (Set<Map.Entry>) filteredEntries.entrySet()) {
                    Object entryKey = entry.getKey();
                    Object value = entry.getValue();
                    if (value instanceof Set) {
                        // Set values are replaced by the collection returned from c7.j_2.t0; other
                        // values are kept as they are.
                        value = c7.j_2.t0((Iterable) value);
                    }
                    copied.put(entryKey, value);
                }
                LinkedHashMap missing = new LinkedHashMap();
                for (Map.Entry entry : (Set<Map.Entry>) copied.entrySet()) {
                    // Existing names win: if current holds theme and the source holds theme and
                    // volume, only volume is carried over.
                    if (!existingNames.contains((String) entry.getKey())) {
                        missing.put(entry.getKey(), entry.getValue());
                    }
                }
                // Built on a copy of current's entries, so the existing values pass through
                // unchanged.
                z0.b_2 migrated = new z0.b_2(new LinkedHashMap(current.a()), false);
                for (Map.Entry entry : (Set<Map.Entry>) missing.entrySet()) {
                    String name = (String) entry.getKey();
                    Object value = entry.getValue();
                    // Only Boolean, Float, Integer, Long, String and Set values are written; an
                    // entry of any other type is dropped without notice.
                    if (value instanceof Boolean) {
                        name.getClass();
                        migrated.d(new z0.d_2(name), value);
                    } else if (value instanceof Float) {
                        name.getClass();
                        migrated.d(new z0.d_2(name), value);
                    } else if (value instanceof Integer) {
                        name.getClass();
                        migrated.d(new z0.d_2(name), value);
                    } else if (value instanceof Long) {
                        name.getClass();
                        migrated.d(new z0.d_2(name), value);
                    } else if (value instanceof String) {
                        name.getClass();
                        migrated.d(new z0.d_2(name), value);
                    } else if (value instanceof Set) {
                        name.getClass();
                        migrated.d(new z0.d_2(name), (Set) value);
                    }
                }
                // The result wraps yet another copy of the merged entries, created with true where
                // migrated used false.
                return new z0.b_2(new LinkedHashMap(migrated.a()), true);
        }
    }
}
