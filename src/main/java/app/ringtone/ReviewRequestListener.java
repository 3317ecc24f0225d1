/*
 * The app's completion listener for the in-app review request of RateManager (kind 1). With a
 * ReviewInfo it launches the review flow, records the prompt time and scene and logs
 * rate_review_flow_launched; onDone runs once the flow ends, or at once when the request failed.
 */
package app.ringtone;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;

import kotlin.jvm.functions.Function0;

public final class ReviewRequestListener implements OnCompleteListener {
    public final Activity activity;
    public final RateManager manager;
    public final String scene;
    public final Function0 onDone;
    public final int kind;

    public ReviewRequestListener(Activity activity, RateManager manager, String scene, Function0 onDone, int kind) {
        this.activity = activity;
        this.manager = manager;
        this.scene = scene;
        this.onDone = onDone;
        this.kind = kind;
    }

    @Override
    public void onComplete(@NonNull Task task) {
        if (task.isSuccessful() && task.getResult() != null && !activity.isFinishing()) {
            manager.prefs.edit()
                    .putLong("rate_last_prompt_time", System.currentTimeMillis())
                    .putString("rate_last_prompt_scene", scene)
                    .apply();
            Bundle params = new Bundle();
            params.putString("scene", scene);
            manager.logEvent(params, "rate_review_flow_launched");
            manager.reviewManager.launchReviewFlow(activity, (ReviewInfo) task.getResult())
                    .addOnCompleteListener(done -> {
                        if (onDone != null) {
                            onDone.invoke();
                        }
                    });
            return;
        }
        Log.w("RateManager", "In-app review request failed", task.getException());
        if (onDone != null) {
            onDone.invoke();
        }
    }
}
