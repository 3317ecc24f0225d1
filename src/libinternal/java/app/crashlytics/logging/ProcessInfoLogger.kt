/*
 * Builds ProcessDetails records for the running processes that share the app's uid, and writes
 * Crashlytics log lines under one tag. getSameUidProcesses reads ActivityManager's running-process
 * list. getCurrentProcessDetails picks the entry whose pid matches this process. When no entry
 * matches, it builds one from platform APIs instead. The companion holds two separate shared
 * instances.
 */
package app.crashlytics.logging

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import android.util.Log
import app.contacts.ringtone.ProcessDetails
import app.contacts.ringtone.ProcessDetailsBuilder
import app.contacts.ringtone.ProcessDetailsImpl
import app.errors.CoroutineLog

class ProcessInfoLogger {

    /**
     * Levels from INFO (4) upward always pass. DEBUG (3) and VERBOSE (2) pass only when the tag
     * has been enabled for that level.
     */
    fun isLoggable(i: Int): Boolean = i >= 4 || Log.isLoggable("FirebaseCrashlytics", i)

    fun logDebug(s: String) {
        if (isLoggable(Log.DEBUG)) Log.d("FirebaseCrashlytics", s, null)
    }

    fun getCurrentProcessDetails(context: Context): ProcessDetails {
        val pid = Process.myPid()
        // Matching is by pid alone, and the list holds only processes with the app's uid. A miss
        // falls through to building details for this process directly.
        return getSameUidProcesses(context)!!.find { (it as ProcessDetailsImpl).pid == pid }
            ?: ProcessDetailsBuilder().run {
                // Process.myProcessName is used only above API 33. From API 28,
                // Application.getProcessName supplies the name, and older devices get an empty
                // string.
                processName =
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                        Process.myProcessName()
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        Application.getProcessName().orEmpty()
                    } else {
                        ""
                    }
                this.pid = pid
                // Each bit of the mask marks one builder field as set
                val flags = (setFlags.toInt() or 1).toByte()
                importance = 0
                isDefaultProcess = false
                // Bits 1, 2 and 4 mark pid, importance and the default-process flag as set. The
                // fallback reports importance 0 and never marks itself as the default process.
                setFlags = ((flags.toInt() or 2) or 4).toByte()
                build()
            }
    }

    fun logVerbose(s: String) {
        if (isLoggable(Log.VERBOSE)) Log.v("FirebaseCrashlytics", s, null)
    }

    fun logWarning(
        s: String,
        exception: Exception?,
    ) {
        if (isLoggable(Log.WARN)) Log.w("FirebaseCrashlytics", s, exception)
    }

    companion object {
        @JvmField
        val instance = ProcessInfoLogger()

        @JvmField
        val fallbackInstance = ProcessInfoLogger()

        @JvmStatic
        fun getSameUidProcesses(context: Context): ArrayList<ProcessDetails>? {
            val uid = context.applicationInfo.uid
            val processName = context.applicationInfo.processName
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            val activeProcesses = am?.runningAppProcesses.orEmpty().filterNotNull()
            val sameUidProcesses = activeProcesses.filter { it.uid == uid }
            return sameUidProcesses.mapTo(ArrayList(sameUidProcesses.size)) { runningAppProcess ->
                val processName0 = runningAppProcess.processName ?: run {
                    CoroutineLog.reportNull("Null processName")
                    return null
                }
                val builder = ProcessDetailsBuilder()
                builder.processName = processName0
                builder.pid = runningAppProcess.pid
                val flags = (builder.setFlags.toInt() or 1).toByte()
                builder.importance = runningAppProcess.importance
                builder.setFlags = (flags.toInt() or 2).toByte()
                // A process counts as the default one only when its name equals the processName
                // declared in the application's info.
                builder.isDefaultProcess = processName0 == processName
                builder.setFlags = (builder.setFlags.toInt() or 4).toByte()
                builder.build()
            }
        }
    }
}
