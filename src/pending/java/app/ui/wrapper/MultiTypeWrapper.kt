package app.ui.wrapper

import android.content.ClipData
import android.content.ClipDescription
import android.content.ContentProviderClient
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.RemoteException
import android.os.SystemClock
import android.util.Log
import android.view.ContentInfo
import android.view.GestureDetector
import android.view.MenuItem
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.view.menu.g_2
import androidx.appcompat.view.menu.h_2
import androidx.appcompat.view.menu.i_2
import androidx.appcompat.view.menu.o_2
import androidx.appcompat.view.menu.q_2
import androidx.appcompat.widget.o3_2
import androidx.appcompat.widget.u2_2
import androidx.appcompat.widget.u4_2
import androidx.core.view.c0_2
import androidx.core.view.c_2
import androidx.core.view.f_2
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.x0_2
import androidx.recyclerview.widget.k0
import androidx.recyclerview.widget.z2_2
import androidx.viewpager2.widget.ViewPager2
import app.accessibility.CommandArgs
import app.accessibility.ViewCommand
import app.callbacks.ResultListener
import app.clock.DefaultClock
import app.common.ValueWrapper
import app.compat.ContentInfoApi
import app.coroutine.tasks.HintSlot
import app.evnevia.paging.EventSink
import app.crashlytics.breadcrumbs.BreadcrumbRegistry
import app.crashlytics.common.BreadcrumbHandler
import app.crashlytics.common.LogBreadcrumbTask
import app.datastore.util.BundleUtils
import app.errors.CoroutineLog
import app.factory.CompositeFactory
import app.fonts.FontQuery
import app.holder.InstanceHolder
import app.inject.InstanceProvider
import app.inject.scope.CachingProvider
import app.inject.scope.InstanceFactory
import app.input.PlatformContentInfo
import app.json.JsonEncoderConfig
import app.json.JsonObjectEncoder
import app.paging.AccessHint
import app.paging.HintUtils
import app.paging.LoadType
import app.paging.PagingSession
import app.paging.ViewportHint
import app.permissions.PermissionCallback
import app.permissions.PermissionRequester
import app.permissions.PermissionType
import app.scheduling.SchedulingConfigFactory
import app.support.ArgHolder
import app.text.TextViewWrapper
import app.time.WallClock
import app.transport.ExecutorFactory
import app.transport.TransportComponent
import com.zalledex.ringtone.ChooseContactActivity
import com.zalledex.ringtone.myrecorder.SoundRecorder
import com.zalledex.ringtone.ui.contact.ContactListState
import com.zalledex.ringtone.ui.contact.ContactManagerActivity
import com.zalledex.ringtone.ui.contact.RingtonePickerActivity
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.io.StringWriter
import java.util.Collections

/**
 * One class carries many behaviours. Each constructor fixes kind and delegate, and each method
 * casts delegate to the type it needs, so calling it on another kind throws ClassCastException.
 */
open class MultiTypeWrapper : u2_2, c_2, ViewCommand, o3_2, FontQuery, InstanceFactory, ResultListener,
    PermissionCallback, EventSink, BreadcrumbRegistry {

    // Selects which of the merged behaviours this instance carries
    @JvmField
    val kind: Int

    @JvmField
    var delegate: Any? = null

    /**
     * API 25 and later wrap the platform type; older levels fall back to ArgHolder tagged 15.
     */
    constructor(uri: Uri, description: ClipDescription, uri1: Uri) {
        kind = 22
        delegate = if (Build.VERSION.SDK_INT >= 25) {
            PlatformContentInfo(uri, description, uri1)
        } else {
            ArgHolder(uri, description, uri1, 15)
        }
    }

    private fun discardText(s: String) {}

    private fun discardNote(s: String) {}

    /**
     * Prepend and append are judged separately, so one hint can replace either slot, both or
     * neither.
     */
    fun processHint(hint: ViewportHint) {
        val receiver: ValueWrapper = (delegate as PagingSession).hintReceiver
        val holder = receiver.value as z2_2
        val accessHint = hint as? AccessHint
        // The lock keeps the recorded access hint and both slot updates consistent with each
        // other.
        synchronized(holder.q as DefaultClock) {
            if (accessHint != null) {
                holder.p = accessHint
            }
            val prependSlot = holder.n as HintSlot
            val appendSlot = holder.o as HintSlot
            if (HintUtils.shouldPrioritizeOver(hint, prependSlot.hint as ViewportHint?, LoadType.PREPEND)) {
                prependSlot.offer(hint)
            }
            if (HintUtils.shouldPrioritizeOver(hint, appendSlot.hint as ViewportHint?, LoadType.APPEND)) {
                appendSlot.offer(hint)
            }
        }
    }

    /**
     * kind 27 and the default branch turn a null query into ""; kind 9 passes null through.
     */
    override fun b(s: String?) {
        when (kind) {
            9 -> {
                val activity = delegate as ChooseContactActivity
                ChooseContactActivity.selectionMode
                activity.filterContacts(s)
            }
            27 -> {
                val viewModel = (delegate as ContactManagerActivity).viewModel
                val s1 = s ?: ""
                val uiState = viewModel.uiState
                // Retries when another writer changed the state between the read and
                // compareAndSet; copy keeps every field except searchQuery.
                while (true) {
                    val current = uiState.currentValue()
                    if (uiState.compareAndSet(current, (current as ContactListState).copy(searchQuery = s1))) break
                }
            }
            else -> {
                val activity = delegate as RingtonePickerActivity
                activity.searchText = s ?: ""
                RingtonePickerActivity.refreshList(activity)
            }
        }
    }

    override fun build(): f_2 {
        return f_2(ValueWrapper((delegate as ContentInfo.Builder).build()))
    }

    /**
     * Pending callbacks are cleared first so only the latest hover posts. An unknown menu posts
     * nothing, and the last entry gets a null next.
     */
    override fun c(menu: o_2?, item: q_2?) {
        val popup = delegate as i_2
        val handler = popup.r
        handler.removeCallbacksAndMessages(null)
        val items = popup.t
        val index = items.indexOfFirst { menu === (it as h_2).b }
        if (index == -1) return
        val next = if (index + 1 < items.size) items[index + 1] as h_2 else null
        // The menu is the token, so h() can remove this callback by menu before its 200 ms delay
        // ends.
        handler.postAtTime(g_2(this, next, item, menu), menu, SystemClock.uptimeMillis() + 200L)
    }

    override fun close() {
        (delegate as ContentProviderClient?)?.release()
    }

    override fun d(uri: Uri?) {
        ContentInfoApi.setLinkUri(delegate as ContentInfo.Builder, uri)
    }

    /**
     * Only kind 9 reacts to this callback; every other kind ignores it.
     */
    override fun e(s: String?) {
        when (kind) {
            9 -> {
                val activity = delegate as ChooseContactActivity
                ChooseContactActivity.selectionMode
                activity.filterContacts(s)
            }
            else -> return
        }
    }

    override fun f(flags: Int) {
        ContentInfoApi.setFlags(delegate as ContentInfo.Builder, flags)
    }

    override fun onPermissionDenied(permission: PermissionType) {
        val bundle = BundleUtils.bundleOf("Record", "No")
        bundle.putString("Type", permission.name)
        (delegate as SoundRecorder).analytics.logEvent(bundle, "Permission")
        Log.w("SoundRecorder", "Permission denied: $permission")
    }

    /**
     * kind 17 builds a fresh ArgHolder on every call. Other kinds return the package name and
     * return null after reporting when none is available.
     */
    override fun get(): Any? {
        when (kind) {
            17 -> {
                val context = (delegate as InstanceHolder).instance as Context
                return ArgHolder(context, WallClock(), DefaultClock(), 11)
            }
            else -> {
                val packageName: String? = ((delegate as InstanceProvider).get() as Context).packageName
                if (packageName == null) {
                    CoroutineLog.reportNull("Cannot return null from a non-@Nullable @Provides method")
                    return null
                }
                return packageName
            }
        }
    }

    override fun h(menu: o_2?, item: MenuItem?) {
        (delegate as i_2).r.removeCallbacksAndMessages(menu)
    }

    /**
     * A missing client or a RemoteException both yield a null cursor instead of an exception.
     */
    override fun query(uri: Uri, ss: Array<String>?, strings: Array<String>?): Cursor? {
        val client = delegate as ContentProviderClient? ?: return null
        return try {
            client.query(uri, ss, "query = ?", strings, null, null)
        } catch (e: RemoteException) {
            Log.w("FontsProvider", "Unable to query the content provider", e)
            null
        }
    }

    override fun onPermissionResult(permission: PermissionType, granted: Boolean) {
        (delegate as PermissionRequester).onResult(permission, granted)
    }

    /**
     * Does nothing until a handler is registered. A serialization failure drops the event.
     */
    override fun onEvent(bundle: Bundle, name: String) {
        val handler = delegate as BreadcrumbHandler?
        if (handler != null) {
            try {
                val message = "\$A\$:" + bundleToJsonString(bundle, name)
                val reporter = handler.reporter
                // Time is relative to the reporter's start, e.g. startTime 1000 and now 4500 give
                // 3500.
                val timestamp = System.currentTimeMillis() - reporter.startTime
                reporter.worker.executor.submit(LogBreadcrumbTask(reporter, timestamp, message, 0))
            } catch (e: JSONException) {
                Log.w("FirebaseCrashlytics", "Unable to serialize Firebase Analytics event to breadcrumb.", null)
            }
        }
    }

    /**
     * Passing null unregisters, after which onEvent does nothing.
     */
    override fun registerBreadcrumbHandler(handler: BreadcrumbHandler?) {
        delegate = handler
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Registered Firebase Analytics event receiver for breadcrumbs", null)
        }
    }

    /**
     * The event is logged before recording starts.
     */
    override fun onPermissionGranted() {
        val bundle = BundleUtils.bundleOf("Record", "Yes")
        val recorder = delegate as SoundRecorder
        recorder.analytics.logEvent(bundle, "Permission")
        recorder.startRecording()
    }

    /**
     * Needs a Context delegate, otherwise throws IllegalStateException. Later steps read component
     * fields set earlier, so the order of assignments matters.
     */
    fun createComponent(): TransportComponent {
        val context = delegate as Context?
            ?: throw IllegalStateException(Context::class.java.canonicalName + " must be set")
        val component = TransportComponent()
        component.executorProvider = CachingProvider.wrap(ExecutorFactory.INSTANCE)
        val contextHolder = InstanceHolder(context, 1)
        component.applicationContext = contextHolder
        // kind 17 makes get() build the ArgHolder from this context.
        val contextFactory = MultiTypeWrapper(contextHolder, 17)
        component.registryProvider = CachingProvider.wrap(HintSlot(contextHolder, contextFactory))
        val holder = component.applicationContext
        component.storeConfig = SchedulingConfigFactory(holder, 0)
        // kind 25 takes get()'s default branch, so this provider supplies the package name.
        val packageNameProvider = CachingProvider.wrap(MultiTypeWrapper(holder, 25))
        val storeConfig = component.storeConfig
        val storeProvider = CachingProvider.wrap(CompositeFactory(5, storeConfig, packageNameProvider))
        component.storeProvider = storeProvider
        val clock = DefaultClock()
        val holder2 = component.applicationContext
        val scheduler = ArgHolder(holder2, storeProvider, clock, 16)
        val executor = component.executorProvider
        val registry = component.registryProvider
        val schedulerFactory = x0_2(executor, registry, scheduler, storeProvider, storeProvider, 7)
        val uploaderFactory = u4_2(holder2, registry, storeProvider, scheduler, executor, storeProvider, storeProvider)
        val initializerFactory = z2_2(executor, storeProvider, scheduler, storeProvider, 10)
        component.runtimeProvider = CachingProvider.wrap(ArgHolder(schedulerFactory, uploaderFactory, initializerFactory, 10))
        return component
    }

    /**
     * An IOException is swallowed and whatever was written so far is returned, possibly an empty
     * string.
     */
    fun toJson(value: Any?): String {
        val writer = StringWriter()
        try {
            val config = delegate as JsonEncoderConfig
            val encoder = JsonObjectEncoder(writer, config.objectEncoders, config.valueEncoders, config.fallbackEncoder, config.ignoreNulls)
            encoder.encode(value)
            encoder.finish()
            encoder.jsonWriter.flush()
        } catch (e: IOException) {
            // Encoding errors leave whatever was written so far
        }
        return writer.toString()
    }

    /**
     * The result is a read-only view of the same set, not a copy, so later changes to the set show
     * through it.
     */
    fun snapshot(): Set<*> {
        synchronized(delegate as HashSet<*>) {
            return Collections.unmodifiableSet(delegate as HashSet<*>)
        }
    }

    /**
     * kind 7 acts only when both drawer checks pass and reports whether it did. Other kinds always
     * return true.
     */
    override fun perform(view: View, arguments: CommandArgs?): Boolean {
        when (kind) {
            7 -> {
                val drawer = delegate as DrawerLayout
                val z: Boolean
                if (DrawerLayout.m(view) && drawer.i(view) != 2) {
                    z = true
                    drawer.c(view, true)
                } else {
                    z = false
                }
                return z
            }
            else -> {
                val pager = view as ViewPager2
                val holder = delegate as z2_2
                // The next index comes from the pager passed in but is applied to holder.q, and
                // only when target.D is set.
                val nextItem = pager.currentItem + 1
                val target = holder.q as ViewPager2
                if (target.D) {
                    target.d(nextItem, true)
                }
                return true
            }
        }
    }

    fun hideSoftInput() {
        val view = delegate as View?
        if (view != null) {
            (view.context.getSystemService("input_method") as InputMethodManager)
                .hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    override fun setExtras(bundle: Bundle?) {
        ContentInfoApi.setExtras(delegate as ContentInfo.Builder, bundle)
    }

    /**
     * Text editors, and views in edit mode, take focus themselves. Otherwise the window's focused
     * view is used, falling back to the content view. The post happens only with window focus.
     */
    fun show() {
        val source = delegate as View?
        if (source != null) {
            var view: View?
            if (!source.isInEditMode && !source.onCheckIsTextEditor()) {
                view = source.rootView.findFocus()
            } else {
                source.requestFocus()
                view = source
            }
            if (view == null) {
                view = source.rootView.findViewById<View>(android.R.id.content)
            }
            if (view != null && view.hasWindowFocus()) {
                view.post(c0_2(0, view))
            }
        }
    }

    constructor(delegate: Any?, kind: Int) {
        this.kind = kind
        this.delegate = delegate
    }

    /**
     * kind 0 owns the HashSet that snapshot() reads.
     */
    constructor() {
        kind = 0
        delegate = HashSet<Any?>()
    }

    constructor(context: Context, listener: k0) {
        kind = 3
        delegate = GestureDetector(context, listener, null)
    }

    constructor(view: TextView) {
        kind = 11
        delegate = TextViewWrapper(view)
    }

    /**
     * delegate stays null, so methods that cast it to a non-null type fail until it is assigned.
     */
    constructor(kind: Int) {
        this.kind = kind
    }

    /**
     * The unstable client can be null; query() then returns null and close() does nothing.
     */
    constructor(context: Context, uri: Uri) {
        kind = 15
        delegate = context.contentResolver.acquireUnstableContentProviderClient(uri)
    }

    constructor(data: ClipData, source: Int) {
        kind = 2
        delegate = ContentInfoApi.newBuilder(data, source)
    }

    companion object {
        @JvmField
        @Volatile
        var cachedInstance: MultiTypeWrapper? = null

        @JvmStatic
        fun obtainCollectionItem(
            rowIndex: Int,
            rowSpan: Int,
            columnIndex: Int,
            columnSpan: Int,
            heading: Boolean,
            selected: Boolean,
        ): MultiTypeWrapper {
            return MultiTypeWrapper(
                AccessibilityNodeInfo.CollectionItemInfo.obtain(rowIndex, rowSpan, columnIndex, columnSpan, heading, selected),
                19
            )
        }

        /**
         * An event named "Permission" with Record=Yes gives name "Permission" and parameters
         * {"Record":"Yes"}. A null name or a null value leaves that key out.
         */
        @JvmStatic
        @Throws(JSONException::class)
        @Suppress("DEPRECATION")
        fun bundleToJsonString(bundle: Bundle, name: String?): String {
            val json = JSONObject()
            val parameters = JSONObject()
            for (key in bundle.keySet()) {
                parameters.put(key, bundle.get(key))
            }
            json.put("name", name)
            json.put("parameters", parameters)
            return json.toString()
        }
    }
}
