package app.dispatch

import android.app.Application
import android.content.Intent
import android.graphics.Typeface
import android.media.MediaPlayer
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.customview.widget.IndexedRunnable
import androidx.dynamicanimation.animation.IndexedTask
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffComputation
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.TaskExecutorHolder

import com.zalledex.ringtone.R
import com.zalledex.ringtone.RingdroidEditActivity
import com.zalledex.ringtone.ui.picker.EvneViaActivity
import com.zalledex.ringtone.util.EditTagActivity

import editor.PendingSave
import editor.PlayerDialogArgs
import editor.PlaybackCompletionListener
import editor.PlayButtonListener
import editor.MusicPlayerDialog
import editor.ReadErrorHolder
import editor.SaveErrorHolder
import editor.ScanCompletedListener

import async.ExceptionHandling
import async.ExecutionJob
import async.ProcessorEvent
import async.TaskDispatcher

import common.SerialTaskExecutor
import common.ValueHolder

import concurrency.SerialExecutor

import config.AppConstants

import constraint.ConstraintListening

import context.EmptyContext

import delay.DelayedScheduler

import fonts.FontRequestHolder

import foreground.ForegroundDispatcher

import function.ValueConsumer

import futures.FutureValues

import helper.ToStringBuilder

import limited.BoundedDispatcher
import limited.DispatchSupport

import model.WorkEntry

import observer.StateListener

import recreation.RecreationCallbacks
import recreation.RecreatorReflection

import res.FontLoadCallback

import result.FutureHolder
import result.FutureResult

import app.picker.EvneViaController

import tagging.TagRequest

import work.WorkConstraints
import work.WorkLog

import java.io.File
import java.lang.reflect.Method
import java.util.Collections
import java.util.concurrent.ExecutionException
import java.util.concurrent.atomic.AtomicReference
import java.util.logging.Level

/**
 * Runnable whose work is selected by [type]; [target] and [arg] hold the objects that work acts on.
 */
class DispatchRunnable : Runnable {
    @JvmField
    val type: Int
    @JvmField
    val target: Any?
    @JvmField
    var arg: Any?

    constructor(target: SerialExecutor) {
        type = 18
        arg = null
        this.target = target
    }

    constructor(holder: FutureHolder) {
        type = 17
        this.target = holder
        // The reference starts empty; type 17 notifies listeners only once a result has been
        // stored.
        arg = AtomicReference<FutureResult?>(null)
    }

    constructor(target: Any?, arg: Any?, type: Int, ignored: Boolean) {
        this.type = type
        this.arg = arg
        this.target = target
    }

    constructor(type: Int, listener: Any?, target: Any?) {
        this.type = type
        this.arg = listener
        this.target = target
    }

    constructor(helper: ItemTouchHelper, animation: ItemTouchHelper.RecoverAnimation, direction: Int) {
        type = 2
        this.target = helper
        this.arg = animation
    }

    constructor(container: PendingSave, arg: String, ignored2: Long) {
        type = 3
        this.target = container
        this.arg = arg
    }

    private fun trackForegroundSpec() {
        val dispatcher = target as ForegroundDispatcher
        val spec: WorkEntry? = dispatcher.workManager.specStore.findSpec(arg as String)
        // Specs with no constraints are not tracked. The spec and its listening job are stored
        // under one lock with the same generational id, so the two maps stay in step.
        if (spec != null && WorkConstraints.NONE != spec.constraints) {
            synchronized(dispatcher.lock) {
                dispatcher.trackedSpecs.put(WorkSpecIds.generationalId(spec), spec)
                val job = ConstraintListening.listen(
                    dispatcher.constraintsTracker,
                    spec,
                    (dispatcher.taskExecutor as TaskExecutorHolder).dispatcher as TaskDispatcher,
                    dispatcher
                )
                dispatcher.trackedJobs.put(WorkSpecIds.generationalId(spec), job)
            }
        }
    }

    private fun runSerialTask() {
        try {
            (target as Runnable).run()
        } finally {
            // scheduleNext runs in finally, so the queue advances even when the task throws.
            synchronized((arg as SerialTaskExecutor).lock) {
                (arg as SerialTaskExecutor).scheduleNext()
            }
        }
    }

    private fun runWorkerSafely() {
        try {
            runWorker()
        } catch (t: Error) {
            // State 1 is restored before rethrowing so a later submission can start a new worker
            // instead of seeing state 4 forever.
            synchronized((this.target as SerialExecutor).queue) { (this.target as SerialExecutor).state = 1 }
            throw t
        }
    }

    // Drains the executor's queue; state 4 means a worker is already running, 1 means idle.
    fun runWorker() {
        var hasSetRunning = false
        var interrupted = false
        try {
            while (true) {
                val executor = target as SerialExecutor
                synchronized(executor.queue) {
                    if (!hasSetRunning) {
                        if (executor.state == 4) return
                        executor.runCount += 1L
                        executor.state = 4
                        hasSetRunning = true
                    }
                    // The task is kept in arg while it runs so that toString can report it. A null
                    // poll means the queue is empty, and the worker marks itself idle under the
                    // same lock.
                    arg = executor.queue.poll() as Runnable?
                    if (arg == null) {
                        executor.state = 1
                        return
                    }
                }

                // Thread.interrupted clears the flag, so each task starts uninterrupted. Any
                // interrupt seen along the way is restored on exit.
                interrupted = interrupted or Thread.interrupted()
                try {
                    (arg as Runnable).run()
                } catch (t: RuntimeException) {
                    SerialExecutor.logger.log(Level.SEVERE, "Exception while executing runnable " + arg, t)
                } finally {
                    arg = null
                }
            }
        } finally {
            if (interrupted) Thread.currentThread().interrupt()
        }
    }

    override fun run() {
        when (type) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val callback = target as ResultCallback<Any?>
                val future = arg as ResultFuture<*>
                val value: Any?
                try {
                    value = FutureValues.getDone(future)
                } catch (t: ExecutionException) {
                    callback.onFailure(t.cause)
                    return
                } catch (t: RuntimeException) {
                    callback.onFailure(t)
                    return
                } catch (t: Error) {
                    callback.onFailure(t)
                    return
                }
                callback.onSuccess(value)
            }

            1 -> {
                val computation = target as DiffComputation
                val differ = computation.differ
                // A newer list was submitted while this diff ran, so this result is stale and is
                // dropped.
                if (differ.maxScheduledGeneration == computation.runGeneration) {
                    val newList = computation.newList
                    val result = arg as DiffUtil.DiffResult
                    differ.list = newList
                    // list and its read-only view are replaced before updates are dispatched, so
                    // callbacks already see the new contents.
                    differ.readOnlyList = Collections.unmodifiableList(newList)
                    result.dispatchUpdatesTo(differ.updateCallback)
                    differ.notifyListChanged()
                }
            }

            2 -> {
                val animation = arg as ItemTouchHelper.RecoverAnimation
                val viewHolder = animation.viewHolder
                val helper = target as ItemTouchHelper
                val view: RecyclerView? = helper.recyclerView
                // The swipe is finished only while the list is attached, the animation was not
                // overridden and the holder still has an adapter position (-1 means none);
                // otherwise the runnable stops without re-posting.
                if (view != null && view.isAttachedToWindow && !animation.overridden && viewHolder.absoluteAdapterPosition != -1) {
                    val itemAnimator: RecyclerView.ItemAnimator? = helper.recyclerView.itemAnimator
                    if (itemAnimator == null || !itemAnimator.isRunning) {
                        val animations = helper.recoverAnimations
                        val size = animations.size
                        var index = 0
                        while (true) {
                            if (index >= size) {
                                // Every recover animation has ended, so the swipe is reported and
                                // the row is refreshed in whichever adapter is on screen, the
                                // search results or the main list.
                                val controller: EvneViaController = helper.callback
                                controller.swipeHandler.onItemSwiped(viewHolder.absoluteAdapterPosition)
                                val picker: EvneViaActivity = controller.activity
                                if (picker.isSearching) {
                                    val adapter: RecyclerView.Adapter<*>? = picker.searchAdapter
                                    adapter?.notifyItemChanged(viewHolder.absoluteAdapterPosition)
                                    return
                                }
                                picker.musicAdapter.notifyItemChanged(viewHolder.absoluteAdapterPosition)
                                return
                            }
                            if (!(animations[index] as ItemTouchHelper.RecoverAnimation).ended) {
                                break
                            }
                            index++
                        }
                    }
                    // Reached while the item animator is running or any recover animation has not
                    // ended; the runnable re-posts itself and checks again on the next frame.
                    helper.recyclerView.post(this)
                }
            }

            3 -> {
                val path = arg as String
                val container = target as PendingSave
                val openAfterSave = container.openAfterSave
                val replaceExisting = container.replaceExisting
                val title = container.title
                val activity = container.activity
                // In save mode 2 the pending save task is finished first; either way the editor is
                // then started with the same arguments.
                if (activity.saveMode == 2) {
                    activity.saveHelper.finish(activity.saveTask)
                    RingdroidEditActivity.start(activity, title, path, replaceExisting, openAfterSave)
                } else {
                    RingdroidEditActivity.start(activity, title, path, replaceExisting, openAfterSave)
                }
            }

            4 -> {
                val path = arg as String
                val prompt = target as PlayerDialogArgs
                val activity = prompt.activity
                if (prompt.preview) {
                    val startSeconds = prompt.startSeconds
                    val result = activity.pasteResult
                    // Only result 0 opens the preview and formatMismatch shows a toast; any other
                    // value does nothing.
                    if (result == 0) {
                        val duration = startSeconds + AppConstants.previewOffset
                        val playerDialog = MusicPlayerDialog(activity, R.style.PlayMusicDialogTheme)
                        playerDialog.playState = 1
                        playerDialog.pauseState = 2
                        playerDialog.handler = Handler()
                        playerDialog.updateTask = IndexedRunnable(playerDialog, 5)
                        playerDialog.setContentView(R.layout.dialog_musicplayer)
                        playerDialog.setTitle(R.string.paste_dialog_title)
                        playerDialog.path = path
                        // The total in seconds is truncated before scaling, so 12.7 seconds gives
                        // 12000 ms.
                        playerDialog.durationMs = duration.toInt() * 1000
                        playerDialog.positionText = playerDialog.findViewById(R.id.tvPos) as TextView
                        playerDialog.durationText = playerDialog.findViewById(R.id.tvDuration) as TextView
                        val button = playerDialog.findViewById(R.id.ibPlay) as ImageButton
                        playerDialog.playButton = button
                        val bar = playerDialog.findViewById(R.id.songProgressBar) as SeekBar
                        playerDialog.progressBar = bar
                        bar.max = 100
                        val player = MediaPlayer()
                        playerDialog.mediaPlayer = player
                        player.setOnCompletionListener(PlaybackCompletionListener(playerDialog))
                        // The completion listener is attached before prepare, so a finish during
                        // playback is already reported.
                        playerDialog.prepare()
                        bar.setOnSeekBarChangeListener(playerDialog)
                        button.setOnClickListener(PlayButtonListener(playerDialog, 0))
                        playerDialog.show()
                        val metrics = DisplayMetrics()
                        activity.windowManager.defaultDisplay.getMetrics(metrics)
                        val width = metrics.widthPixels
                        val params: WindowManager.LayoutParams = playerDialog.window!!.attributes
                        // The dialog is sized to 90% of the screen width; on a 1080-pixel display
                        // that is 972 pixels.
                        params.width = (width * 0.9).toInt()
                        playerDialog.window!!.attributes = params
                    } else if (result == AppConstants.formatMismatch) {
                        Toast.makeText(activity, activity.getText(R.string.format_unmatch_error), Toast.LENGTH_SHORT).show()
                    }
                } else {
                    val result = activity.pasteResult
                    if (result == 0) {
                        AppConstants.editPending = false
                        val songUri = Uri.parse(path)
                        val edit = Intent(Intent.ACTION_EDIT, songUri)
                        edit.putExtra("was_get_content_intent", activity.wasGetContentIntent)
                        edit.setClass(activity, RingdroidEditActivity::class.java)
                        activity.startActivity(edit)
                        // After a successful paste the editor is reopened on the song and this
                        // activity closes.
                        activity.finish()
                    } else if (result == AppConstants.formatMismatch) {
                        Toast.makeText(activity, activity.getText(R.string.format_unmatch_error), Toast.LENGTH_SHORT).show()
                    }
                    // The menu is refreshed and pasteResult reset to 0 whatever the outcome, so
                    // the next paste starts clean.
                    activity.invalidateOptionsMenu()
                    activity.pasteResult = 0
                }
            }

            // No exception is at hand here, so an empty Exception is passed with the message.
            5 -> RingdroidEditActivity.handleError(target as RingdroidEditActivity, arg as String, Exception())
            6 -> {
                val activity = target as RingdroidEditActivity
                val infoText: TextView = activity.infoText
                val error = arg as Exception
                infoText.text = error.toString()
                RingdroidEditActivity.handleError(activity, activity.resources.getText(R.string.read_error), error)
            }

            7 -> {
                val activity = (target as ReadErrorHolder).activity as RingdroidEditActivity
                RingdroidEditActivity.handleError(activity, activity.resources.getText(R.string.read_error), arg as Exception)
            }

            8 -> {
                RingdroidEditActivity.handleError((target as SaveErrorHolder).activity, arg as String, Exception())
            }

            9 -> {
                var taskCount = 0
                try {
                    while (true) {
                        try {
                            (arg as Runnable).run()
                        } catch (t: Throwable) {
                            // A throwing task is passed to the handler and the loop keeps
                            // draining.
                            ExceptionHandling.handleUncaught(EmptyContext.INSTANCE, t)
                        }
                        val next = (target as BoundedDispatcher).nextTask() ?: return
                        arg = next
                        // taskCount is never reset, so after the 16th task the yield check runs
                        // after every task. When the delegate needs dispatch, this runnable is
                        // handed back to it and the current thread returns.
                        if (++taskCount >= 16) {
                            val dispatcher = target as BoundedDispatcher
                            if (DispatchSupport.needsDispatch(dispatcher.delegate, dispatcher)) {
                                DispatchSupport.dispatchSafely(dispatcher.delegate, dispatcher, this)
                                return
                            }
                        }
                    }
                } catch (t: Throwable) {
                    // Only failures from fetching or redispatching reach here; the running-worker
                    // count is decremented under the allocation lock so capacity is released.
                    val dispatcher = target as BoundedDispatcher
                    synchronized(dispatcher.allocationLock) { BoundedDispatcher.runningWorkers.decrementAndGet(dispatcher) }
                    throw t
                }
            }

            10 -> (arg as RecreationCallbacks).activeToken = target

            11 -> (arg as Application).unregisterActivityLifecycleCallbacks(target as RecreationCallbacks)

            12 -> {
                val token = target
                val activityThread = arg

                try {
                    // The three-argument stop method is used when present; otherwise the
                    // two-argument form is used.
                    val stopMethod: Method? = RecreatorReflection.stopActivityThreeArgs
                    if (stopMethod != null) {
                        stopMethod.invoke(activityThread, token, false, "AppCompat recreation")
                    } else {
                        RecreatorReflection.stopActivityTwoArgs.invoke(activityThread, token, false)
                    }
                } catch (e: RuntimeException) {
                    // Only a plain RuntimeException whose message starts with "Unable to stop" is
                    // rethrown; subclasses and other messages are swallowed and any other
                    // Throwable is logged.
                    if (e.javaClass == RuntimeException::class.java && e.message != null && e.message!!.startsWith(
                            "Unable to stop"
                        )
                    ) {
                        throw e
                    }
                } catch (t: Throwable) {
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", t)
                }
            }

            13 -> trackForegroundSpec()

            14 -> runSerialTask()
            15 -> {
                val holder = arg as FontRequestHolder
                val typeface = target as Typeface?
                val callback = holder.callback as FontLoadCallback?
                if (callback != null) {
                    callback.onFontRetrieved(typeface)
                }
            }

            16 -> (arg as ValueConsumer).accept(target)
            17 -> {
                // A null result means nothing has been stored yet, so no listener is called.
                val result = (arg as AtomicReference<*>).get() as FutureResult?
                if (result != null) {
                    for (listener: StateListener in (target as FutureHolder).listeners) {
                        listener.onChanged(result)
                    }
                }
            }
            18 -> runWorkerSafely()
            19 -> (target as EditTagActivity).scheduleCopyToTree(arg as Uri?)
            20 -> {
                val activity = target as EditTagActivity
                val path = activity.sourcePath
                // A failed write posts task 15 to the UI thread. Success with this fixed artistId
                // updates the database; otherwise the output file is rescanned.
                if (!TagWriter.save(activity, File(path), (arg as TagRequest).tag)) {
                    activity.runOnUiThread(IndexedTask(this, 15))
                } else if (activity.artistId == -1314520L) {
                    activity.updateDatabase(activity.originalTitle, activity.originalArtist, activity.originalAlbum)
                } else {
                    MediaScannerConnection.scanFile(
                        activity.applicationContext,
                        arrayOf<String?>(activity.outputPath), null, ScanCompletedListener(this, 1)
                    )
                }
            }
            21 -> (target as ExecutionJob).process(arg as ProcessorEvent)
            else -> {
                val log = WorkLog.get()
                val tag = DelayedScheduler.TAG
                val spec = arg as WorkEntry
                log.debug(tag, "Scheduling work " + spec.id)
                (target as DelayedScheduler).scheduler.schedule(spec)
            }
        }
    }

    override fun toString(): String {
        return when (type) {
            0 -> {
                val builder = ToStringBuilder(DispatchRunnable::class.java.simpleName)
                val callback = target as ResultCallback<*>
                // The callback is appended as a new tail node of the builder's value chain before
                // rendering.
                val holder = ValueHolder()
                (builder.tail as ValueHolder).next = holder
                builder.tail = holder
                holder.value = callback
                builder.toString()
            }

            // State codes match runWorker: 1 idle, 4 running. A running task is shown instead of
            // the state.
            18 -> {
                val running = (arg as Runnable?)
                if (running != null) {
                    "SequentialExecutorWorker{running=$running}"
                } else {
                    val sb = StringBuilder("SequentialExecutorWorker{state=")
                    val state = (target as SerialExecutor).state
                    sb.append(
                        when (state) {
                            1 -> "IDLE"
                            2 -> "QUEUING"
                            3 -> "QUEUED"
                            4 -> "RUNNING"
                            else -> "null"
                        }
                    ).append("}").toString()
                }
            }

            else -> super.toString()
        }
    }

}
