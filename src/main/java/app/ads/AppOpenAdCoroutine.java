/*
 * Wraps one call to AppOpenAdManager.showIfAvailable in a two-argument suspendable body, using the
 * manager and context captured at construction when the body runs. The kind field is only carried
 * through create into each copy: every kind, whether 0, 1 or any other value, makes the same
 * showIfAvailable call. invoke builds a fresh copy bound to the given continuation and runs it at
 * once. invokeSuspend always finishes with Unit.INSTANCE without suspending.
 */
package app.ads;

import android.content.Context;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class AppOpenAdCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Copied unchanged into each new instance by create; no branch gives it different behaviour.
     */
    public final int kind;
    public final Context context;
    public final AppOpenAdManager manager;

    /**
     * completion is handed to SuspendLambda as this instance's continuation, and i is stored as kind.
     */
    public AppOpenAdCoroutine(AppOpenAdManager manager, Context activity, Continuation completion, int i) {
        super(2, completion);
        this.kind = i;
        this.manager = manager;
        this.context = activity;
    }

    /**
     * Ignores obj and returns a new instance that shares this manager and context but is bound to
     * the given continuation, so each run gets its own continuation instead of reusing this one.
     */
    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (this.kind) {
            case 0:
                Context context = this.context;
                return new AppOpenAdCoroutine(this.manager, context, continuation, 0);
            case 1:
                Context context2 = this.context;
                return new AppOpenAdCoroutine(this.manager, context2, continuation, 1);
            default:
                Context context3 = this.context;
                return new AppOpenAdCoroutine(this.manager, context3, continuation, 2);
        }
    }

    /**
     * Expects obj to be a CoroutineScope and obj2 a Continuation, and any other types throw ClassCastException at the
     * casts; the body runs synchronously inside this call, and invoke returns Unit.INSTANCE instead of the
     * body's result.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                CoroutineScope scope = (CoroutineScope) obj;
                Continuation completion = (Continuation) obj2;
                AppOpenAdCoroutine appOpenAdCoroutine = (AppOpenAdCoroutine) create(scope, completion);
                Unit unit = Unit.INSTANCE;
                appOpenAdCoroutine.invokeSuspend(unit);
                return Unit.INSTANCE;
            case 1:
                CoroutineScope scope2 = (CoroutineScope) obj;
                Continuation completion2 = (Continuation) obj2;
                AppOpenAdCoroutine appOpenAdCoroutine2 = (AppOpenAdCoroutine) create(scope2, completion2);
                Unit unit2 = Unit.INSTANCE;
                appOpenAdCoroutine2.invokeSuspend(unit2);
                return Unit.INSTANCE;
            default:
                CoroutineScope scope3 = (CoroutineScope) obj;
                Continuation completion3 = (Continuation) obj2;
                AppOpenAdCoroutine appOpenAdCoroutine3 = (AppOpenAdCoroutine) create(scope3, completion3);
                Unit unit3 = Unit.INSTANCE;
                appOpenAdCoroutine3.invokeSuspend(unit3);
                return Unit.INSTANCE;
        }
    }

    /**
     * No call here returns a suspension marker, so the method always completes with Unit.INSTANCE once
     * showIfAvailable returns.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        switch (this.kind) {
            case 0:
                ResultKt.throwOnFailure(result);
                AppOpenAdManager appOpenAdManager = this.manager;
                Context context = this.context;
                appOpenAdManager.showIfAvailable(context);
                break;
            case 1:
                ResultKt.throwOnFailure(result);
                AppOpenAdManager appOpenAdManager2 = this.manager;
                Context context2 = this.context;
                appOpenAdManager2.showIfAvailable(context2);
                break;
            default:
                ResultKt.throwOnFailure(result);
                AppOpenAdManager appOpenAdManager3 = this.manager;
                Context context3 = this.context;
                appOpenAdManager3.showIfAvailable(context3);
                break;
        }
        return Unit.INSTANCE;
    }
}
