/*
 * The block ContactRepository.queryContacts hands to the IO dispatcher: writes the ringtone (null
 * clears it) to each contact of the list, calls onProgress with (done, total) after each, and gives
 * the number of contacts changed. onProgress runs on the IO thread; the callers' callbacks post
 * their view changes to the UI thread.
 */
package app.media.data;

import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class KeyGen extends SuspendLambda implements Function2<Object, Object, Object> {
    public final List contactIds;
    public final ContactRepository repository;
    public final Function2 onProgress;
    public final String ringtoneUri;

    public KeyGen(List contactIds, ContactRepository repository, Function2 onProgress, String ringtoneUri, Continuation<Object> completion) {
        super(2, completion);
        this.contactIds = contactIds;
        this.repository = repository;
        this.onProgress = onProgress;
        this.ringtoneUri = ringtoneUri;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Continuation create(Object value, Continuation completion) {
        return new KeyGen(contactIds, repository, onProgress, ringtoneUri, completion);
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        return ((KeyGen) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        int changed = 0;
        int total = contactIds.size();
        for (int i = 0; i < total; i++) {
            if (GroupQuery.write(repository.context, ((Number) contactIds.get(i)).longValue(), ringtoneUri)) {
                changed++;
            }
            onProgress.invoke(Integer.valueOf(i + 1), Integer.valueOf(total));
        }
        return Integer.valueOf(changed);
    }
}
