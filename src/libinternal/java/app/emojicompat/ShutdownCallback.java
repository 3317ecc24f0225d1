/*
 * Wraps another EffectProcessor and shuts down the given thread pool after one result, success or
 * error, has been delivered. Each override forwards first and shuts down in finally, so the pool
 * stops even if the delegate throws.
 */
package app.emojicompat;

import androidx.recyclerview.widget.z2_2;

import app.dispatch.EffectProcessor;

import java.util.concurrent.ThreadPoolExecutor;

public final class ShutdownCallback extends EffectProcessor {
    public final EffectProcessor delegate;
    public final ThreadPoolExecutor executor;

    public ShutdownCallback(EffectProcessor effectProcessor, ThreadPoolExecutor threadPoolExecutor) {
        this.delegate = effectProcessor;
        this.executor = threadPoolExecutor;
    }

    @Override
    public final void onLoaded(z2_2 resources) {
        try {
            this.delegate.onLoaded(resources);
        } finally {
            // shutdown lets tasks already queued finish but makes the executor refuse new ones.
            this.executor.shutdown();
        }
    }

    @Override
    public final void onError(Throwable th) {
        try {
            this.delegate.onError(th);
        } finally {
            this.executor.shutdown();
        }
    }
}
