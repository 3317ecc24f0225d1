/*
 * Runs one of several follow-up actions chosen by an integer type code: finishing a ringtone save,
 * acting on a paste result by showing a preview player or reopening the editor, reporting read and
 * save failures, and copying an edited file to a chosen document location before refreshing tag
 * data. A constructor stores the type code, the target and the argument, and run casts target and
 * arg according to type. The caller must pair each code with matching objects, or the cast fails
 * when run executes.
 */
package app.dispatch

import android.content.Intent
import android.media.MediaPlayer
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Handler
import android.util.DisplayMetrics
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast


import com.zalledex.ringtone.R
import com.zalledex.ringtone.RingdroidEditActivity
import com.zalledex.ringtone.util.EditTagActivity

import editor.PendingSave
import app.ads.IdSelectionKey
import app.ads.PlaybackCompletionListener
import app.ads.PlayButtonListener
import app.ads.PlayerProgressRunnable
import app.ads.MusicPlayerDialog
import app.ads.ReadErrorHolder
import app.ads.SaveErrorHolder
import app.ringtone.MediaScanCallback

import app.ringtone.AppConstants

import params.ParamHolder

import java.io.File

/**
 * Runnable whose work is selected by [type]; [target] and [arg] hold the objects that work acts on.
 */
class DispatchRunnable : Runnable {
    /**
     * Branch selector for run; a code with no branch, such as 1 or 2, makes run do nothing.
     */
    @JvmField
    val type: Int
    /**
     * Cast in run to a type that depends on the code, for example PendingSave for 3 or
     * EditTagActivity for 19 and 20.
     */
    @JvmField
    val target: Any?
    @JvmField
    var arg: Any?

    constructor(target: Any?, arg: Any?, type: Int, ignored: Boolean) {
        // The trailing Boolean is never read; it only gives this overload a different signature
        // from the next one.
        this.type = type
        this.arg = arg
        this.target = target
    }

    /**
     * Same fields as the first constructor, with the type code first; the third parameter becomes
     * target and the second becomes arg.
     */
    constructor(type: Int, listener: Any?, target: Any?) {
        this.type = type
        this.arg = listener
        this.target = target
    }

    /**
     * Fixes the code at 3, so the save branch always gets a PendingSave and a path string; the
     * Long parameter is never read.
     */
    constructor(container: PendingSave, arg: String, ignored2: Long) {
        type = 3
        this.target = container
        this.arg = arg
    }

    override fun run() {
        when (type) {
            3 -> {
                val path = arg as String
                val container = target as PendingSave
                val openAfterSave = container.openAfterSave
                val realSave = container.realSave
                val title = container.title
                val activity = container.activity
                // For a notification save (savedMode 2) the progress dialog is closed first; either
                // way the editor's after-save step runs with the same arguments.
                if (activity.savedMode == 2 && activity.progressDialog != null) {
                    activity.progressDialog.dismiss()
                    RingdroidEditActivity.afterSavingRingtone(activity, title, path, realSave, openAfterSave)
                } else {
                    RingdroidEditActivity.afterSavingRingtone(activity, title, path, realSave, openAfterSave)
                }
            }

            // Handles a paste write: the prompt's mono flag chooses between previewing the result
            // in a player dialog and reopening the editor on it, and writeResult from the activity
            // decides whether either happens.
            4 -> {
                val path = arg as String
                val prompt = target as IdSelectionKey
                val activity = prompt.activity
                if (prompt.mono) {
                    val startSeconds = prompt.durationSec
                    val result = activity.writeResult
                    if (result == 0) {
                        // Preview length in seconds, built from the prompt's duration plus a fixed
                        // offset; it becomes milliseconds two steps further down.
                        val duration = startSeconds + AppConstants.previewOffset
                        val playerDialog = MusicPlayerDialog(activity, R.style.PlayMusicDialogTheme)
                        playerDialog.playingPosition = 1
                        playerDialog.stoppedState = 2
                        // The no-argument Handler binds to the calling thread's Looper, so this
                        // branch has to run on a thread that has one, normally the UI thread.
                        playerDialog.handler = Handler()
                        playerDialog.progressUpdater = PlayerProgressRunnable(playerDialog)
                        playerDialog.setContentView(R.layout.dialog_musicplayer)
                        playerDialog.setTitle(R.string.paste_dialog_title)
                        playerDialog.sourcePath = path
                        // Whole seconds times 1000, so a 12-second total gives 12000 ms.
                        playerDialog.durationMs = duration.toInt() * 1000
                        playerDialog.elapsedText = playerDialog.requireViewById<TextView>(R.id.tvPos)
                        playerDialog.totalText = playerDialog.requireViewById<TextView>(R.id.tvDuration)
                        val button = playerDialog.requireViewById<ImageButton>(R.id.ibPlay)
                        playerDialog.playButton = button
                        val bar = playerDialog.requireViewById<SeekBar>(R.id.songProgressBar)
                        playerDialog.seekBar = bar
                        // With a maximum of 100, the bar's progress is read as a percentage of the
                        // track.
                        bar.max = 100
                        val player = MediaPlayer()
                        playerDialog.player = player
                        player.setOnCompletionListener(PlaybackCompletionListener(playerDialog))
                        playerDialog.startPlayback()
                        bar.setOnSeekBarChangeListener(playerDialog)
                        button.setOnClickListener(PlayButtonListener(playerDialog, 0))
                        // The dialog is shown before its window attributes are changed, and only
                        // then is it widened.
                        playerDialog.show()
                        val metrics = DisplayMetrics()
                        activity.windowManager.defaultDisplay.getMetrics(metrics)
                        val width = metrics.widthPixels
                        val params: WindowManager.LayoutParams = playerDialog.window!!.attributes
                        // Ninety percent of the screen width, so a 1080-pixel display gives a
                        // 972-pixel dialog.
                        params.width = (width * 0.9).toInt()
                        playerDialog.window!!.attributes = params
                    } else if (result == AppConstants.formatMismatch) {
                        Toast.makeText(activity, activity.getText(R.string.format_unmatch_error), Toast.LENGTH_SHORT).show()
                    }
                } else {
                    val result = activity.writeResult
                    if (result == 0) {
                        // The pending-edit flag is cleared before the editor for the pasted file
                        // starts.
                        AppConstants.editPending = false
                        val songUri = Uri.parse(path)
                        val edit = Intent(Intent.ACTION_EDIT, songUri)
                        // The new editor gets this activity's get-content flag, so it returns its
                        // result in the same way.
                        edit.putExtra("was_get_content_intent", activity.wasGetContentIntent)
                        edit.setClass(activity, RingdroidEditActivity::class.java)
                        activity.startActivity(edit)
                        // Closing this activity leaves only the new editor on the stack.
                        activity.finish()
                    } else if (result == AppConstants.formatMismatch) {
                        Toast.makeText(activity, activity.getText(R.string.format_unmatch_error), Toast.LENGTH_SHORT).show()
                    }
                    // The menu is refreshed and writeResult reset to 0 whatever the outcome, so
                    // the next paste starts clean.
                    activity.invalidateOptionsMenu()
                    activity.writeResult = 0
                }
            }

            // The message string comes from arg, and a new empty Exception goes with it.
            5 -> RingdroidEditActivity.handleFatalError(target as RingdroidEditActivity, arg as String, Exception())
            6 -> {
                val activity = target as RingdroidEditActivity
                val infoText: TextView = activity.infoText
                val error = arg as Exception
                // The error text is placed in the info view before the fatal-error handling runs.
                infoText.text = error.toString()
                RingdroidEditActivity.handleFatalError(activity, activity.resources.getText(R.string.read_error), error)
            }

            7 -> {
                // Here the activity is reached through the holder's target, not passed in
                // directly.
                val activity = (target as ReadErrorHolder).target as RingdroidEditActivity
                RingdroidEditActivity.handleFatalError(activity, activity.resources.getText(R.string.read_error), arg as Exception)
            }

            8 -> {
                // Like code 5, but the activity comes from the save-error holder.
                RingdroidEditActivity.handleFatalError((target as SaveErrorHolder).activity, arg as String, Exception())
            }

            // The Uri is passed on as it is, even when it is null.
            19 -> (target as EditTagActivity).scheduleCopyToTree(arg as Uri?)
            20 -> {
                val activity = target as EditTagActivity
                val path = activity.sourcePath
                // The file at tempPath is copied to the holder's Uri; on failure this runnable is
                // handed to the UI thread wrapped as task 15.
                if (!activity.copyFileToUri((arg as ParamHolder).uri, File(activity.tempPath))) {
                    activity.runOnUiThread(ScreenTaskRunnable(this, 15))
                } else if (activity.artistId == -1314520L) {
                    activity.updateDatabase(activity.originalTitle, activity.originalArtist, activity.originalAlbum)
                } else {
                    // Any other case rescans sourcePath, read before the copy, and the scan result
                    // goes to MediaScanCallback.
                    MediaScannerConnection.scanFile(
                        activity.applicationContext,
                        arrayOf<String?>(path), null, MediaScanCallback(activity)
                    )
                }
            }
        }
    }
}
