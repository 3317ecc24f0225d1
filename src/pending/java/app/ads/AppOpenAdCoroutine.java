/*
 * Wraps one call to AppOpenAdManager.showIfAvailable in a two-argument suspendable body, using the
 * manager and context captured at construction when the body runs. The kind field is only carried
 * through create into each copy: every kind, whether 0, 1 or any other value, makes the same
 * showIfAvailable call. invoke builds a fresh copy bound to the given continuation and runs it at
 * once. invokeSuspend always finishes with q_2.a without suspending.
 */
package app.ads;

import android.content.Context;

import a.a_2;
import b7.q_2;
import f7.c_2;
import h7.h_2;
import p7.p_2;
import y7.t_2;

public final class AppOpenAdCoroutine extends h_2 implements p_2 {
    /**
     * Copied unchanged into each new instance by create; no branch gives it different behaviour.
     */
    public final int kind;
    public final Context context;
    public final AppOpenAdManager manager;

    /**
     * completion is handed to h_2 as this instance's continuation, and i is stored as kind.
     */
    public AppOpenAdCoroutine(AppOpenAdManager manager, Context activity, c_2 completion, int i) {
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
    public final c_2 create(Object obj, c_2 continuation) {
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
     * Expects obj to be a t_2 and obj2 a c_2, and any other types throw ClassCastException at the
     * casts; the body runs synchronously inside this call, and invoke returns q_2.a instead of the
     * body's result.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                t_2 scope = (t_2) obj;
                c_2 completion = (c_2) obj2;
                AppOpenAdCoroutine appOpenAdCoroutine = (AppOpenAdCoroutine) create(scope, completion);
                q_2 unit = q_2.a;
                appOpenAdCoroutine.invokeSuspend(unit);
                return q_2.a;
            case 1:
                t_2 scope2 = (t_2) obj;
                c_2 completion2 = (c_2) obj2;
                AppOpenAdCoroutine appOpenAdCoroutine2 = (AppOpenAdCoroutine) create(scope2, completion2);
                q_2 unit2 = q_2.a;
                appOpenAdCoroutine2.invokeSuspend(unit2);
                return q_2.a;
            default:
                t_2 scope3 = (t_2) obj;
                c_2 completion3 = (c_2) obj2;
                AppOpenAdCoroutine appOpenAdCoroutine3 = (AppOpenAdCoroutine) create(scope3, completion3);
                q_2 unit3 = q_2.a;
                appOpenAdCoroutine3.invokeSuspend(unit3);
                return q_2.a;
        }
    }

    /**
     * No call here returns a suspension marker, so the method always completes with q_2.a once
     * showIfAvailable returns.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        switch (this.kind) {
            case 0:
                a_2.v(result);
                AppOpenAdManager appOpenAdManager = this.manager;
                Context context = this.context;
                appOpenAdManager.showIfAvailable(context);
                break;
            case 1:
                a_2.v(result);
                AppOpenAdManager appOpenAdManager2 = this.manager;
                Context context2 = this.context;
                appOpenAdManager2.showIfAvailable(context2);
                break;
            default:
                a_2.v(result);
                AppOpenAdManager appOpenAdManager3 = this.manager;
                Context context3 = this.context;
                appOpenAdManager3.showIfAvailable(context3);
                break;
        }
        return q_2.a;
    }
}
