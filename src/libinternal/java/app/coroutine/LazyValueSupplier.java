/*
 * Produces one of six values on demand, picked by the kind fixed at construction: the constant
 * b7.q_2.a, true, two methods found by reflection, the result of collectEntries, or a new Handler
 * on the main looper. Each invoke call computes its value again and keeps nothing between calls.
 */
package app.coroutine;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;

public final class LazyValueSupplier implements p7.a_2 {
    public final int kind;

    public LazyValueSupplier(int i) {
        this.kind = i;
    }

    /**
     * The obj argument is not stored; only the kind is kept, so both constructors give the same
     * object for the same kind.
     */
    public LazyValueSupplier(Object obj, int i) {
        this.kind = i;
    }

    private final l8.c_2[] collectEntries() {
        ArrayList entries = new ArrayList(0);
        // The list starts empty, so the shared empty array is what gets returned.
        if (!entries.isEmpty()) {
            l8.c_2[] array = (l8.c_2[]) entries.toArray(new l8.c_2[0]);
            if (array != null) {
                return array;
            }
        }
        // When the list is empty, the code returns n8.k.a instead of converting it to an array.
        return n8.k.a;
    }

    private final Object unitValue() {
        return b7.q_2.a;
    }

    @Override
    public final Object invoke() {
        Method method = null;
        Handler handler;
        Method sessionMethod;
        Class returnType;
        Class[] parameterTypes;
        switch (this.kind) {
            case 0:
                return unitValue();
            case 1:
                return Boolean.valueOf(true);
            case 2:
                try {
                    // Any failure here, such as NoSuchMethodException when the method is absent or
                    // an error from setAccessible, gives null instead of an exception, so callers
                    // must check for null.
                    method = SQLiteDatabase.class.getDeclaredMethod("getThreadSession");
                    method.setAccessible(true);
                    return method;
                } catch (Throwable ignored) {
                    return null;
                }
            case 3:
                try {
                    // Finds beginTransaction(int, SQLiteTransactionListener, int,
                    // CancellationSignal) on the return type of the Method held by l2.c_2.p. A
                    // null method, a null return type or any thrown error ends in null.
                    sessionMethod = (Method) ((b7.c_2) l2.c_2.p).getValue();
                    if (sessionMethod != null) {
                        returnType = sessionMethod.getReturnType();
                        if (returnType != null) {
                            parameterTypes = new Class[4];
                            parameterTypes[0] = Integer.TYPE;
                            parameterTypes[1] = SQLiteTransactionListener.class;
                            parameterTypes[2] = Integer.TYPE;
                            parameterTypes[3] = CancellationSignal.class;
                            return returnType.getDeclaredMethod("beginTransaction", parameterTypes);
                        }
                    }
                } catch (Throwable ignored2) {
                }
                return null;
            case 4:
                return collectEntries();
            default:
                // Every kind outside 0 to 4, negative ones included, takes this branch, and each
                // call builds a new Handler instance.
                handler = new Handler(Looper.getMainLooper());
                return handler;
        }
    }
}
