/*
 * Failure reporter for a thread blocked on a CountDownLatch: both modes store false and the
 * message in the shared one-element arrays, then count down to release the waiting thread.
 */
package app.listeners;

import java.util.concurrent.CountDownLatch;

public final class ResultLatch {
    public final int mode;
    public final CountDownLatch latch;
    public final boolean[] success;
    public final String[] result;

    public ResultLatch(boolean[] success, CountDownLatch latch, String[] result, int mode) {
        this.mode = mode;
        this.success = success;
        this.latch = latch;
        this.result = result;
    }

    public final void finish(String message) {
        switch (this.mode) {
            case 0:
                this.success[0] = false;
                this.result[0] = message;
                // Counting down after the writes lets a thread returning from await see both
                // values.
                this.latch.countDown();
                return;
            default:
                this.success[0] = false;
                this.result[0] = message;
                this.latch.countDown();
                return;
        }
    }
}
