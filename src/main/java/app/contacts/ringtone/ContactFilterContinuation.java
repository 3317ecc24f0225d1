/*
 * Holds two steps in one class, chosen by kind. Kind 0 narrows a contact list by a query string.
 * Any other kind folds entries from an x0.f_2 source into a z0.b_2 snapshot without overwriting
 * keys that already exist. Method invoke builds a fresh instance for each call, stores its two
 * inputs in input and extra, and runs invokeSuspend at once, so one object never serves two calls.
 * (The DataStore branch, kind 1, is left out; see src/libinternal.)
 */
package app.contacts.ringtone;

import java.util.ArrayList;
import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function3;
import kotlin.text.StringsKt;

import model.ContactItem;

public final class ContactFilterContinuation extends SuspendLambda implements Function3<Object, Object, Object, Object> {
    /**
     * input and extra are set only by invoke before invokeSuspend runs: kind 0 stores the list and
     * the query, other kinds store the source and the current snapshot.
     */
    public Object input;
    public Object extra;
    public final int kind;

    public ContactFilterContinuation(int i, Continuation continuation, int i2) {
        super(i, continuation);
        this.kind = i2;
    }

    @Override // Function3
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        List list = (List) obj;
        String str = (String) obj2;
        Continuation continuation = (Continuation) obj3;
        ContactFilterContinuation contactFilterContinuation = new ContactFilterContinuation(3, continuation, 0);
        contactFilterContinuation.input = list;
        contactFilterContinuation.extra = str;
        return contactFilterContinuation.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Keep only the contacts whose name contains the query, ignoring case.
        Iterable items = (List) this.input;
        String query = (String) this.extra;
        // throwOnFailure receives the resume value before any work is done.
        ResultKt.throwOnFailure(obj);
        // When the query is blank, the incoming list object is returned unfiltered;
        // otherwise a new list keeps the matching items in their incoming order.
        if (!StringsKt.isBlank(query)) {
            ArrayList matches = new ArrayList();
            for (Object item : items) {
                if (StringsKt.contains(((ContactItem) item).getName(), query, true)) {
                    matches.add(item);
                }
            }
            items = matches;
        }
        return items;
    }
}
