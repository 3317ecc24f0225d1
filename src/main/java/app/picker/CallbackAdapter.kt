/*
 * One class carries two unrelated callbacks, and each one casts the shared target to the type it
 * expects. A callback therefore only works on an instance built with a matching target, and a
 * mismatch throws ClassCastException when the callback runs. The callbacks push search text into
 * the music picker, and start or refuse voice recording. No state is kept beyond the target and
 * kind fixed at construction.
 */
package app.picker

import android.media.MediaRecorder
import android.util.Log
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import com.zalledex.ringtone.R
import com.zalledex.ringtone.ui.picker.EvneViaActivity
import com.zalledex.ringtone.voicechanger.VoiceChangerRecordActivity
import app.permission.PermissionType
import app.recording.PermissionListener
import app.voice.RecorderErrorListener
import app.voice.RecorderInfoListener
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Shared callback implementation; each callback works on its own kind of target.
class CallbackAdapter :
    SearchView.OnQueryTextListener,
    PermissionListener {

    val kind: Int
    val target: Any

    constructor(target: Any, kind: Int) {
        this.kind = kind
        this.target = target
    }

    // Applies a changed search query to the view model and both adapters.
    override fun onQueryTextChange(query: String?): Boolean {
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
        return true
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        onQueryTextChange(query)
        return true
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
