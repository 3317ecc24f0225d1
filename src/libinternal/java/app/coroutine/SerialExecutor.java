/*
 * Runs submitted tasks one at a time, in submission order, on top of another Executor. execute
 * wraps each task and queues it under lock. When no task is active, scheduleNext polls the head of
 * the queue, records it in active and passes it to the delegate. While active is non-null, later
 * tasks only wait in the queue, so the queue moves on only when scheduleNext runs again; each
 * wrapper is built with a reference to this executor. mode, set by the constructor, picks the
 * wrapper used in execute and the cast applied to the delegate.
 */
package app.coroutine;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public final class SerialExecutor implements Executor {
    public final int mode;
    /**
     * Guards tasks and active; every method here reads or writes them only inside
     * synchronized(lock).
     */
    public final Object lock;
    public final Executor delegate;
    public final ArrayDeque<Runnable> tasks;
    /**
     * The task last handed to the delegate, or null after scheduleNext finds the queue empty. A
     * null value means the next submission starts the queue itself.
     */
    public Runnable active;

    public SerialExecutor(Executor executor, int i) {
        this.mode = i;
        switch (i) {
            case 1:
                this.delegate = executor;
                this.tasks = new ArrayDeque();
                this.lock = new Object();
                return;
            default:
                // getClass() throws NullPointerException for a null executor, so every mode except
                // 1 rejects null here; mode 1 stores it without a check.
                executor.getClass();
                this.delegate = executor;
                this.tasks = new ArrayDeque();
                this.lock = new Object();
                return;
        }
    }

    public SerialExecutor(h4.c_2 executor) {
        this.mode = 2;
        this.lock = new Object();
        this.tasks = new ArrayDeque();
        this.delegate = executor;
    }

    private final void runNext() {
        synchronized (this.lock) {
            Object poll = this.tasks.poll();
            this.active = (Runnable) poll;
            if (poll != null) {
                this.delegate.execute((Runnable) poll);
            }
        }
    }

    private final void offerTask(Runnable runnable) {
        // getClass() makes a null task fail at once with NullPointerException, before anything is
        // queued.
        runnable.getClass();
        synchronized (this.lock) {
            this.tasks.offer(new DispatchRunnable(0, runnable, this));
            // The call to scheduleNext takes the same lock again while this method already holds
            // it, which works because Java monitors are reentrant.
            if (this.active == null) {
                scheduleNext();
            }
        }
    }

    private final void addTask(Runnable runnable) {
        synchronized (this.lock) {
            this.tasks.add(new e4.d_2(14, this, runnable));
            if (this.active == null) {
                scheduleNext();
            }
        }
    }

    /**
     * All three branches do the same poll, record and hand-off. They differ only in the cast on
     * the delegate.
     */
    public final void scheduleNext() {
        switch (this.mode) {
            case 0:
                runNext();
                return;
            case 1:
                synchronized (this.lock) {
                    Runnable runnable = (Runnable) this.tasks.poll();
                    this.active = runnable;
                    if (runnable != null) {
                        this.delegate.execute(runnable);
                        return;
                    }
                }
                return;
            default:
                synchronized (this.lock) {
                    Runnable runnable2 = (Runnable) this.tasks.poll();
                    this.active = runnable2;
                    if (runnable2 != null) {
                        ((h4.c_2) this.delegate).execute(runnable2);
                    }
                }
                return;
        }
    }

    @Override
    public final void execute(Runnable runnable) {
        switch (this.mode) {
            case 0:
                offerTask(runnable);
                return;
            case 1:
                addTask(runnable);
                return;
            default:
                synchronized (this.lock) {
                    this.tasks.add(new DispatchRunnable((Object) this, runnable, 14));
                    if (this.active == null) {
                        scheduleNext();
                    }
                }
                return;
        }
    }
}
