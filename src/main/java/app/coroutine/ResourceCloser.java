/*
 * A small task holder whose kind picks what it does when run or invoked: kind 4 runs the wrapped
 * Runnable (a task queued until the app is ready), kind 5 closes the editor screen once the review
 * prompt is done, kind 10 opens the permission helper's preferences (its lazy value).
 */
package app.coroutine;

import android.app.Activity;
import android.content.Context;

import app.permission.PermissionHelper;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ResourceCloser implements Runnable, Function0<Object> {
    public final Object target;
    public final int kind;

    public ResourceCloser(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        invoke();
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 4:
                ((Runnable) target).run();
                return Unit.INSTANCE;
            case 5:
                ((Activity) target).finish();
                return Unit.INSTANCE;
            case 10:
                return ((PermissionHelper) target).activity.getSharedPreferences("app_permissions", Context.MODE_PRIVATE);
            default:
                throw new IllegalArgumentException("Unknown kind " + kind);
        }
    }
}
