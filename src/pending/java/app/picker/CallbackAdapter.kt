/*
 * One class carries several unrelated callbacks, and each one casts the shared target to the type
 * it expects. A callback therefore only works on an instance built with a matching target, and a
 * mismatch throws ClassCastException when the callback runs. The kind field matters only to get().
 * The other callbacks do the following: send crash reports once settings arrive, recover a
 * corrupted data store, log profile-install results, push search text into the music picker, and
 * start or refuse voice recording. No state is kept beyond the target and kind fixed at
 * construction.
 */
package app.picker

import android.media.MediaRecorder
import android.util.Log
import android.widget.Toast
import androidx.appcompat.widget.o3_2
import androidx.datastore.core.CorruptionException
import androidx.profileinstaller.ProfileInstallReceiver
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.zalledex.ringtone.R
import com.zalledex.ringtone.ui.picker.EvneViaActivity
import com.zalledex.ringtone.voicechanger.VoiceChangerRecordActivity
import config.SettingsModel
import core.AppInstance
import crash.CrashReportContext
import crash.CrashReportController
import inject.ComponentProvider
import inject.InstanceProvider
import app.permission.PermissionType
import profile.ProfileInstallCallback
import app.recording.PermissionListener
import sessions.SessionComponent
import sessions.SessionComponentWrapper
import sessions.SessionDataFactory
import storage.CorruptionCallback
import util.Holder
import app.voice.RecorderErrorListener
import app.voice.RecorderInfoListener
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Shared callback implementation; each callback works on its own kind of target.
class CallbackAdapter :
    o3_2,
    SuccessContinuation<Any?, Void?>,
    ComponentProvider,
    CorruptionCallback,
    ProfileInstallCallback,
    PermissionListener {

    /**
     * Only get() reads this: 2 builds session data from a held app instance, and any other value
     * wraps a provided session component.
     */
    val kind: Int
    val target: Any

    /**
     * Fixes kind to 1 and uses the crash report context itself as the target.
     */
    constructor(context: CrashReportContext, callbackHelper: String) : this(context, 1)

    constructor(target: Any, kind: Int) {
        this.kind = kind
        this.target = target
    }

    /**
     * Kind 2 expects a Holder whose value is an AppInstance; every other kind expects an
     * InstanceProvider that yields a SessionComponent.
     */
    override fun get(): Any? {
        when (kind) {
            2 -> {
                val app = (target as Holder).value as AppInstance
                return SessionDataFactory.create(app)
            }
            else -> {
                val component = (target as InstanceProvider).get() as SessionComponent
                return SessionComponentWrapper(component)
            }
        }
    }

    /**
     * Runs when settings become available. With null settings it returns an already completed
     * task, so nothing is sent. Otherwise it returns a task that completes only when both the
     * pending-event logging and the report sending on the common executor have finished.
     */
    override fun then(appSettingsData: Any?): Task<Void?> {
        val settings: SettingsModel? = appSettingsData as SettingsModel?
        val controller = (target as CrashReportContext).controller
        if (settings == null) {
            Log.w(
                "FirebaseCrashlytics",
                "Received null app settings, cannot send reports at crash time.",
                null,
            )
            return Tasks.forResult<Void?>(null)
        }
        return Tasks.whenAll(
            CrashReportController.logPendingEvents(controller),
            controller.reportCoordinator.sendReports(null, controller.executors.common),
        )
    }

    /**
     * The target must be a function from the exception to replacement data; whatever it returns
     * becomes the recovered value.
     */
    override fun onCorruption(exception: CorruptionException): Any? {
        @Suppress("UNCHECKED_CAST")
        val produceNewData = target as (CorruptionException) -> Any?
        return produceNewData(exception)
    }

    override fun onProfileCompressed() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    /**
     * Turns the numeric code into a name for the log; codes not listed here, such as 9, log an
     * empty message.
     */
    override fun onInstallResult(resultCode: Int, resultMessage: Any?) {
        val resultName =
            when (resultCode) {
                1 -> "RESULT_INSTALL_SUCCESS"
                2 -> "RESULT_ALREADY_INSTALLED"
                3 -> "RESULT_UNSUPPORTED_ART_VERSION"
                4 -> "RESULT_NOT_WRITABLE"
                5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
                6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
                7 -> "RESULT_IO_EXCEPTION"
                8 -> "RESULT_PARSE_EXCEPTION"
                10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
                11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
                else -> ""
            }
        // Only codes 6, 7 and 8 log as errors, and they pass resultMessage along as the Throwable,
        // so that argument must be a Throwable or null for them.
        when (resultCode) {
            6, 7, 8 -> Log.e(
                "ProfileInstaller",
                resultName,
                resultMessage as Throwable?,
            )

            else -> Log.d("ProfileInstaller", resultName)
        }
        val profileInstallBroadcastReceiver =
            target as ProfileInstallReceiver
        // Hands the code back through the receiver so the sender of the ordered broadcast sees the
        // outcome, e.g. 2 when the profile was already installed.
        profileInstallBroadcastReceiver.setResultCode(resultCode)
    }

    // Applies a changed search query to the view model and both adapters.
    override fun b(query: String?) {
        val activity = target as EvneViaActivity
        // A null query is stored as an empty string here and in both adapters.
        activity.viewModel.searchQuery.value = query ?: ""

        val musicQuery = query ?: ""
        // Rebinds an adapter only when its query actually differs, so repeating the same query
        // causes no full refresh.
        if (activity.musicAdapter.searchQuery != musicQuery) {
            activity.musicAdapter.searchQuery = musicQuery
            activity.musicAdapter.notifyDataSetChanged()
        }

        // The contact adapter may be absent, in which case only the music list is filtered.
        val contactAdapter = activity.contactAdapter
        if (contactAdapter != null) {
            val contactQuery = query ?: ""
            if (contactAdapter.searchQuery != contactQuery) {
                contactAdapter.searchQuery = contactQuery
                contactAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun onIgnored(resultMessage: String) {
        return
    }

    override fun onPermissionsGranted() {
        val activity = target as VoiceChangerRecordActivity
        // Asks the activity to release any earlier recorder before a new one is created.
        activity.releaseRecorder()
        try {
            val outputDir = activity.getCacheDir()
            val timestamp =
                SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
                    .format(Date())
            val outputFile = File(outputDir, "Record_$timestamp.m4a")
            // The file goes in the app cache directory, and the activity keeps it so later steps
            // can find the recording.
            activity.recordingFile = outputFile

            // The recorder is stored on the activity before it is configured.
            val recorder = MediaRecorder()
            activity.mediaRecorder = recorder
            // MediaRecorder needs this order: source, then output format, then encoder and its
            // settings, then output file, then prepare(). Out of order, the setters throw
            // IllegalStateException. The settings give AAC mono at 44100 Hz and 128000 bps.
            recorder.apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setAudioEncodingBitRate(128000)
                setAudioSamplingRate(44100)
                setAudioChannels(1)
                setOutputFile(outputFile.absolutePath)
                setOnErrorListener(RecorderErrorListener(activity))
                setOnInfoListener(RecorderInfoListener(activity))
                prepare()
            }

            // The recording flags and start time are set only after start() returns, so a failed
            // start leaves them untouched.
            recorder.start()
            activity.showRecordingState()
            activity.isRecording = true
            activity.isPaused = false
            activity.recordingStartTime = System.currentTimeMillis()

            activity.startTimer()
            activity.updateControls()

            Log.d(
                "VoiceChangerRecord",
                "Recording started: ${outputFile.absolutePath}",
            )
        } catch (e: SecurityException) {
            // This catch comes before the RuntimeException catch because SecurityException extends
            // it. If the order were swapped, a missing permission would show the microphone-in-use
            // message.
            Log.e("VoiceChangerRecord", "Record audio permission missing", e)
            Toast
                .makeText(
                    activity,
                    R.string.permission_record_message,
                    Toast.LENGTH_SHORT,
                ).show()
            activity.showPermissionRequired()
            activity.onRecordingFailed()
        } catch (e: RuntimeException) {
            Log.e("VoiceChangerRecord", "MediaRecorder failed to start", e)
            Toast
                .makeText(
                    activity,
                    R.string.voice_changer_record_microphone_in_use,
                    Toast.LENGTH_SHORT,
                ).show()
            activity.onRecordingFailed()
        } catch (e: IOException) {
            // IOException comes from prepare(). Like the other failure paths, it ends in
            // onRecordingFailed() after a short toast.
            Log.e("VoiceChangerRecord", "Failed to start recording", e)
            Toast
                .makeText(
                    activity,
                    R.string.voice_changer_record_start_error,
                    Toast.LENGTH_SHORT,
                ).show()
            activity.onRecordingFailed()
        }
    }

    override fun onPermissionDenied(type: PermissionType) {
        Log.w("VoiceChangerRecord", "Permission denied: $type")
        // Only a RECORD_AUDIO denial changes the screen; other denied types are just logged.
        if (type == PermissionType.RECORD_AUDIO) {
            val activity = target as VoiceChangerRecordActivity
            activity.showPermissionRequired()
        }
    }
}
