package app.support

import android.content.ClipData
import android.content.ContentProviderClient
import android.content.Context
import android.database.Cursor
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.os.RemoteException
import android.util.Log
import android.view.ContentInfo
import android.view.MenuItem
import android.view.View
import android.view.WindowInsetsController
import android.webkit.WebView
import android.widget.EditText

import androidx.appcompat.view.menu.m_2
import androidx.appcompat.view.menu.o_2
import androidx.appcompat.widget.o3_2
import androidx.core.view.f0_2
import androidx.lifecycle.l0_2
import androidx.lifecycle.x0_2
import androidx.recyclerview.widget.z2_2
import androidx.work.impl.WorkDatabase

import actionbar.ToolbarCallbacks

import analytics.EventListener

import bridge.ConnectionAdapter

import collectors.CancellationException2

import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.zalledex.ringtone.ContactManager
import com.zalledex.ringtone.RingdroidEditActivity
import com.zalledex.ringtone.download.RewardAdActivity
import com.zalledex.ringtone.ui.contact.GroupDetailActivity

import config.AppConstants

import connector.EventConnectorImpl

import constraints.Constraint
import constraints.ConstraintController
import constraints.NetworkStateConstraint
import constraints.NetworkTypeConstraint

import coroutines.CoroutineBuilders

import crash.SystemSettingsTransform

import driver.Connection
import driver.Logger

import editing.EditTextWatcher
import editing.EditableFactoryHolder

import events.EventFilters

import files.FileStore

import app.evnevia.paging.CoroutineScope
import app.evnevia.paging.EventSink
import app.evnevia.paging.Flow
import app.evnevia.paging.FlowFactory

import insets.LegacyInsetsController

import java.io.File
import java.io.FileInputStream
import java.lang.reflect.InvocationHandler
import java.util.TreeMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicReference

import messages.MessageListener
import messages.WebMessage

import migration.Migration

import model.WorkSpec

import network.CallbackArray
import network.ConnectivityObserver

import org.chromium.support_lib_boundary.IsomorphicObjectBoundaryInterface
import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface
import org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface
import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface
import org.json.JSONException
import org.json.JSONObject

import ports.MessagePort

import progress.ProgressRunnable

import provider.QueryWrapper

import reflection.BoundaryReflection

import registry.CallbackRegistry

import settings.Settings
import settings.SettingsTransform
import settings.TaskCallable

import sqlite.OpenHelper

import text.EditTextHelper

import trackers.LevelTracker
import trackers.StateTracker

import transforms.DefaultSettingsTransform

import util.IoUtils

/**
 * One class serves several unrelated roles. Kind selects the role, and delegate holds the object
 * that role casts to. Calling a method that belongs to another kind fails with a
 * ClassCastException.
 */
class AdapterHolder(
  @JvmField var delegate: Any?,
  @JvmField val kind: Int,
) : WebMessageListenerBoundaryInterface,
  androidx.core.view.e_2,
  Logger,
  o3_2,
  OnUserEarnedRewardListener,
  m_2,
  QueryWrapper,
  EventListener {

  /**
   * Kind 7: delegate becomes the constraint list read by track(). The connectivity observer exists
   * only on API 28 and above. On older versions it is null, and listOfNotNull drops it.
   */
  constructor(trackers: x0_2) : this(null, 7) {
    val firstStateConstraint = ConstraintController(trackers.o as StateTracker, 0)
    val levelConstraint = ConstraintController(trackers.p as LevelTracker)
    val secondStateConstraint = ConstraintController(trackers.r as StateTracker, 4)
    val networkTracker = trackers.q as StateTracker
    // One network tracker feeds both controller modes and both network constraints.
    val networkMode2 = ConstraintController(networkTracker, 2)
    val networkMode3 = ConstraintController(networkTracker, 3)
    val networkStateConstraint = NetworkStateConstraint(networkTracker)
    val networkTypeConstraint = NetworkTypeConstraint(networkTracker)
    val connectivityObserver: ConnectivityObserver?
    if (Build.VERSION.SDK_INT >= 28) {
      val context = trackers.n as Context
      val manager = context.getSystemService("connectivity") as ConnectivityManager
      connectivityObserver = ConnectivityObserver(manager)
    } else {
      connectivityObserver = null
    }
    delegate = listOfNotNull<Constraint>(
      firstStateConstraint,
      levelConstraint,
      secondStateConstraint,
      networkMode2,
      networkMode3,
      networkStateConstraint,
      networkTypeConstraint,
      connectivityObserver,
    )
  }

  constructor(openHelper: OpenHelper) : this(openHelper, 8)

  constructor(database: WorkDatabase) : this(database, 14)

  /**
   * Kind 9: delegate is the cached settings file under the store's root directory, read by
   * readCachedSettings().
   */
  constructor(fileStore: FileStore) : this(
    File(fileStore.rootDir as File, "com.crashlytics.settings.json"),
    9,
  )

  /**
   * Kind 5: on API 30 and above the controller keeps the view. Older versions get the legacy
   * controller.
   */
  constructor(view: View) : this(null, 5) {
    if (Build.VERSION.SDK_INT >= 30) {
      val controller = f0_2(view, 4)
      controller.p = view
      delegate = controller
    } else {
      delegate = LegacyInsetsController(view, 4)
    }
  }

  constructor(insetsController: WindowInsetsController) : this(null, 5) {
    val controller = f0_2(null, 4)
    controller.q = insetsController
    delegate = controller
  }

  constructor(editText: EditText) : this(null, 13) {
    val helper = EditTextHelper()
    helper.editText = editText
    val watcher = EditTextWatcher(editText)
    helper.watcher = watcher
    editText.addTextChangedListener(watcher)
    // Double-checked locking, so every EditText shares one factory. If the watcher class lookup
    // fails, it is ignored and the factory is still installed.
    if (EditableFactoryHolder.instance == null) {
      synchronized(EditableFactoryHolder.LOCK) {
        if (EditableFactoryHolder.instance == null) {
          val factory = EditableFactoryHolder()
          try {
            EditableFactoryHolder.watcherClass = Class.forName(
              "android.text.DynamicLayout\$ChangeWatcher",
              false,
              EditableFactoryHolder::class.java.classLoader,
            )
          } catch (ignored: Throwable) {
          }
          EditableFactoryHolder.instance = factory
        }
      }
    }
    editText.setEditableFactory(EditableFactoryHolder.instance)
    delegate = helper
  }

  /**
   * Kind 19: the client may be null. query() and close() both treat a null delegate as having no
   * provider.
   */
  constructor(context: Context, uri: Uri) : this(
    context.contentResolver.acquireUnstableContentProviderClient(uri),
    19,
  )

  constructor(info: ContentInfo) : this(info, 3)

  /**
   * Kinds not listed get a LinkedHashMap, which is the map addMigration() expects.
   */
  constructor(kind: Int) : this(null, kind) {
    when (kind) {
      6 -> delegate = AtomicReference<Any?>(null)
      18 -> delegate = null
      21 -> delegate = z2_2(this)
      22 -> delegate = CallbackRegistry(this)
      23 -> delegate = ConcurrentHashMap<Any, Any>(16)
      else -> delegate = LinkedHashMap<Any, Any>()
    }
  }

  private fun ignoreMessage(message: String) {
  }

  override fun a(): ClipData {
    return (delegate as ContentInfo).clip
  }

  override fun b(s: String?) {
    when (kind) {
      11 -> {
        val manager = delegate as ContactManager
        manager.filterContacts(s)
      }
      else -> {
        val query: EventSink = (delegate as GroupDetailActivity).searchQuery
        // A null query is sent on as an empty string.
        val text = s ?: ""
        query.update(null, text)
      }
    }
  }

  override fun open(name: String): Connection {
    return ConnectionAdapter((delegate as OpenHelper).database())
  }

  /**
   * The delegate is closed as AutoCloseable first, then shut down as an ExecutorService, and
   * otherwise released. A null delegate does nothing.
   */
  override fun close() {
    val client = delegate as ContentProviderClient?
    if (client != null) {
      if (client is AutoCloseable) {
        client.close()
        return
      }
      if (client is ExecutorService) {
        com.google.android.material.datepicker.e_2.w(client)
        return
      }
      client.release()
    }
  }

  /**
   * Migrations are keyed by start version, then by end version in a TreeMap sorted ascending. For
   * example, 1→2 and 1→3 both go under key 1. A second migration with the same start and end
   * replaces the first and logs a warning.
   */
  fun addMigration(migration: Migration) {
    val start = migration.startVersion
    val end = migration.endVersion
    @Suppress("UNCHECKED_CAST")
    val migrations = delegate as LinkedHashMap<Int, TreeMap<Int, Migration>>
    var byEnd = migrations[start]
    if (byEnd == null) {
      byEnd = TreeMap()
      migrations[start] = byEnd
    }
    if (byEnd.containsKey(end)) {
      Log.w("ROOM", "Overriding migration " + byEnd[end] + " with " + migration)
    }
    byEnd[end] = migration
  }

  override fun e(s: String?) {
    when (kind) {
      11 -> {
        val manager = delegate as ContactManager
        manager.filterContacts(s)
      }
      else -> {
      }
    }
  }

  override fun g(): Int {
    return (delegate as ContentInfo).flags
  }

  override fun getSupportedFeatures(): Array<String> {
    return arrayOf("WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER")
  }

  override fun h(): ContentInfo {
    return delegate as ContentInfo
  }

  /**
   * The selection "query = ?" is filled from selectionArgs. A RemoteException returns null, the
   * same as having no client.
   */
  override fun query(uri: Uri, projection: Array<String>?, selectionArgs: Array<String>?): Cursor? {
    val client = delegate as ContentProviderClient? ?: return null
    return try {
      client.query(uri, projection, "query = ?", selectionArgs, null, null)
    } catch (e: RemoteException) {
      Log.w("FontsProvider", "Unable to query the content provider", e)
      null
    }
  }

  override fun j(): Int {
    return (delegate as ContentInfo).source
  }

  @Throws(JSONException::class)
  fun parseSettings(json: JSONObject): Settings {
    // Only settings version 3 gets SystemSettingsTransform. Any other version logs an error and
    // falls back to default values. A missing "settings_version" throws JSONException.
    val version = json.getInt("settings_version")
    val transform: SettingsTransform
    if (version != 3) {
      Log.e(
        "FirebaseCrashlytics",
        "Could not determine SettingsJsonTransform for settings version " + version +
          ". Using default settings values.",
        null,
      )
      transform = DefaultSettingsTransform()
    } else {
      transform = SystemSettingsTransform()
    }
    return transform.parse(delegate as SystemSettingsTransform, json)
  }

  /**
   * Returns null when the file is missing, unreadable or not valid JSON. The finally block runs on
   * every return, including while the stream is still null.
   */
  fun readCachedSettings(): JSONObject? {
    if (Log.isLoggable("FirebaseCrashlytics", 3)) {
      Log.d("FirebaseCrashlytics", "Checking for cached settings...", null)
    }
    var stream: FileInputStream? = null
    try {
      val file = delegate as File
      if (!file.exists()) {
        if (Log.isLoggable("FirebaseCrashlytics", 2)) {
          Log.v("FirebaseCrashlytics", "Settings file does not exist.", null)
        }
        return null
      }
      stream = FileInputStream(file)
      return JSONObject(IoUtils.streamToString(stream))
    } catch (e: Exception) {
      Log.e("FirebaseCrashlytics", "Failed to fetch cached settings", e)
      return null
    } finally {
      IoUtils.closeOrLog(stream, "Error while closing settings cache file.")
    }
  }

  override fun onEvent(bundle: Bundle) {
    val connector = delegate as EventConnectorImpl
    // The event is dropped if the "clx" origin or the "_ae" event is blocked. "_r" is set to 1
    // only on events that get logged.
    if (!EventFilters.blockedOrigins.contains("clx") && !EventFilters.blockedEvents.contains("_ae")) {
      val params = EventFilters.blockedParams
      val count = params.count
      // The event is only forwarded when none of the blocked parameters is present.
      for (index in 0 until count) {
        if (bundle.containsKey(params.get(index) as String)) return
      }
      bundle.putLong("_r", 1L)
      connector.measurement.logEvent("clx", "_ae", bundle)
    }
  }

  /**
   * Updates are skipped unless more than 100 ms have passed since the last one, and loadStartTime
   * is reset only when an update happens. Every call returns keepLoading, whether throttled or
   * not.
   */
  fun onProgress(fraction: Double): Boolean {
    val currentTime = System.currentTimeMillis()
    val activity = delegate as RingdroidEditActivity
    // Progress updates are throttled to one every 100 ms.
    if (currentTime - activity.loadStartTime > 100L) {
      val progressDialog = activity.progressDialog
      // For example, a fraction of 0.456 gives 45 and 1.3 gives 130.
      val percent = (100 * fraction).toInt()
      val indicator = progressDialog.p as LinearProgressIndicator?
      if (indicator != null) {
        // The percent is clamped to 0..100, so 130 becomes 100. Multiplying by 100 and dividing by
        // 100 then rounding leaves the integer unchanged.
        val rounded = Math.round(Math.max(0, Math.min(percent, 100)) * 100.0f / 100)
        // Off the main thread, the update is posted to the indicator rather than applied directly.
        if (Looper.getMainLooper() == Looper.myLooper()) {
          indicator.setProgressCompat(rounded, false)
        } else {
          indicator.post(ProgressRunnable(progressDialog, rounded, 1))
        }
      }
      activity.loadStartTime = currentTime
    }
    return activity.keepLoading
  }

  suspend fun collect(collector: CoroutineScope) {
    try {
      CoroutineBuilders.coroutineScope(l0_2(this, collector, null, 15))
    } catch (abort: CancellationException2) {
      // Only aborts raised for this collector end the collection quietly.
      if (abort.owner !== this) throw abort
    }
  }

  override fun onMenuItemSelected(menu: o_2, item: MenuItem): Boolean {
    return false
  }

  override fun onMenuModeChange(menu: o_2) {
    val callbacks = delegate as ToolbarCallbacks
    val overflowMenuShowing = callbacks.decorToolbar.toolbar.isOverflowMenuShowing
    val windowCallback = callbacks.windowCallback
    // If the overflow menu is showing, panel 108 is closed. Otherwise it opens only when
    // onPreparePanel returns true.
    if (overflowMenuShowing) {
      windowCallback.onPanelClosed(108, menu)
      return
    }
    if (windowCallback.onPreparePanel(0, null, menu)) {
      windowCallback.onMenuOpened(108, menu)
    }
  }

  override fun onPostMessage(
    view: WebView,
    message: InvocationHandler,
    sourceOrigin: Uri,
    isMainFrame: Boolean,
    replyProxy: InvocationHandler,
  ) {
    val boundaryMessage = BoundaryReflection.castTo(
      WebMessageBoundaryInterface::class.java,
      message,
    ) as WebMessageBoundaryInterface
    val ports = boundaryMessage.ports
    val messagePorts = arrayOfNulls<MessagePort>(ports.size)
    for (index in ports.indices) {
      val port = MessagePort()
      port.boundary = BoundaryReflection.castTo(
        WebMessagePortBoundaryInterface::class.java,
        ports[index],
      ) as WebMessagePortBoundaryInterface
      messagePorts[index] = port
    }
    val webMessage: WebMessage?
    if (WebFeatures.MESSAGE_PAYLOAD.isSupported()) {
      val payload = BoundaryReflection.castTo(
        WebMessagePayloadBoundaryInterface::class.java,
        boundaryMessage.messagePayload,
      ) as WebMessagePayloadBoundaryInterface
      val type = payload.type
      if (type != 0) {
        if (type != 1) {
          webMessage = null
        } else {
          webMessage = WebMessage(payload.asArrayBuffer)
        }
      } else {
        webMessage = WebMessage(payload.asString)
      }
    } else {
      webMessage = WebMessage(boundaryMessage.data)
    }
    if (webMessage != null) {
      val proxy = BoundaryReflection.castTo(
        JsReplyProxyBoundaryInterface::class.java,
        replyProxy,
      ) as IsomorphicObjectBoundaryInterface
      // getOrCreatePeer returns the same ReplyProxy for a given proxy each time.
      val peer = proxy.getOrCreatePeer(TaskCallable(proxy, 2)) as ReplyProxy
      (delegate as MessageListener).onPostMessage(view, webMessage, sourceOrigin, isMainFrame, peer)
    }
  }

  override fun onUserEarnedReward(item: RewardItem) {
    item.amount
    item.type
    val activity = delegate as RewardAdActivity
    val category = activity.rewardCategory
    var unlocked = -1
    // A category of -1 unlocks nothing. Otherwise its bits are ORed into the current mask, saved,
    // then cached. For example, mask 0b01 with category 0b10 gives 0b11.
    if (category != -1) {
      val current = AppConstants.unlockedCategories
      if (category != -1) {
        unlocked = current or category
        val editor = activity.getSharedPreferences("app_prefs", 0).edit()
        editor.putInt("unlocked_categories", unlocked)
        editor.apply()
      }
      AppConstants.unlockedCategories = unlocked
    }
    // The flag is cleared even when nothing was unlocked.
    activity.waitingForReward = false
  }

  /**
   * Only constraints that apply to the work spec are observed, and their flows are merged into one
   * distinct flow.
   */
  fun track(workSpec: WorkSpec): Flow<*> {
    @Suppress("UNCHECKED_CAST")
    val constraints = delegate as ArrayList<Constraint>
    val filtered = ArrayList<Constraint>()
    for (index in 0 until constraints.size) {
      val constraint = constraints[index]
      if (constraint.appliesTo(workSpec)) filtered.add(constraint)
    }
    val commons = ArrayList<Flow<*>>(filtered.size)
    for (index in 0 until filtered.size) {
      commons.add(filtered[index].observe(workSpec.constraints))
    }
    return FlowFactory.distinct(CallbackArray(commons.toList().toTypedArray(), 0))
  }

  override fun toString(): String {
    when (this.kind) {
      // Kind 3 prints the wrapped ContentInfo. Every other kind uses the default text.
      3 -> return "ContentInfoCompat{" + (delegate as ContentInfo) + "}"
      else -> return super.toString()
    }
  }
}
