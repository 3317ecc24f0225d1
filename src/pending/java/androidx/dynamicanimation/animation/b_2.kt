package androidx.dynamicanimation.animation

import android.animation.ValueAnimator
import android.app.Activity
import android.os.Build
import android.os.SystemClock
import android.os.Trace
import android.view.Choreographer
import androidx.appcompat.widget.u4_2
import androidx.lifecycle.i0
import androidx.lifecycle.m_2
import androidx.recyclerview.widget.z2_2
import ads.AdStateListener
import audio.EffectStream
import audio.PlaybackPost
import audio.PlaybackState
import audio.VoiceEffect
import app.dispatch.DispatchRunnable
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.button.MaterialButton
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.motion.MaterialBackOrchestrator
import com.zalledex.ringtone.R
import com.zalledex.ringtone.download.MusicPlayerActivity
import com.zalledex.ringtone.ui.contact.ContactManagerActivity
import com.zalledex.ringtone.ui.contact.GroupDetailActivity
import com.zalledex.ringtone.util.ColorCustomizationActivity
import com.zalledex.ringtone.util.EditTagActivity
import com.zalledex.ringtone.util.FolderSelectionActivity
import com.zalledex.ringtone.util.ThemeSelectorActivity
import com.zalledex.ringtone.voicechanger.VoiceChangerActivity
import com.zalledex.ringtone.voicechanger.VoiceChangerPlayerActivity
import com.zalledex.ringtone.voicechanger.VoiceChangerPreviewActivity
import components.CallbackHolder
import components.Launcher
import emoji.EmojiLoader
import executors.Dispatcher
import files.FileMapper
import keys.CustomKeys
import keys.KeyFileWriter
import metadata.MetadataReader
import recreate.ActivityRecreator
import recreate.RecreateCallbacks
import settings.AppConstants
import settings.ThemePrefs
import app.coroutine.SyncState
import tracing.TraceNames
import typefaces.TypefaceHelper
import y7.w0
import java.util.concurrent.atomic.AtomicMarkableReference
import java.util.concurrent.atomic.AtomicReference

// Runs one of several small tasks on n; m selects which one.
class b_2(
    @JvmField val n: Any?,
    @JvmField val m: Int
) : Runnable {
    override fun run() {
        when (m) {
            0 -> {
                val handler = (n as e_2).c.n as e_2
                val frameTime = SystemClock.uptimeMillis()
                val animations = handler.b
                val currentTime = SystemClock.uptimeMillis()
                var index = 0
                while (index < animations.size) {
                    val animation = animations[index++] as k?
                    if (animation == null) continue
                    val delays = handler.a
                    val delayUntil = delays.get(animation) as Long?
                    if (delayUntil != null) {
                        // While the delay time is still at or after now, the animation is skipped
                        // this frame. Once it has passed, the entry is removed so later frames
                        // skip this check.
                        if (delayUntil >= currentTime) continue
                        delays.remove(animation)
                    }

                    val lastFrameTime = animation.g
                    // A zero g means this animation has no previous frame yet. Only the time is
                    // recorded and the current value is pushed unchanged, so the next frame
                    // measures elapsed time from a real frame.
                    if (lastFrameTime == 0L) {
                        animation.g = frameTime
                        animation.c(animation.b)
                        continue
                    }

                    animation.g = frameTime
                    val durationScale = k.b().g
                    // A zero duration scale makes the step Int.MAX_VALUE ms long, so the value
                    // lands at rest in one frame. Otherwise the real gap is divided by the scale:
                    // a 16 ms gap at scale 0.5 becomes a 32 ms step.
                    val elapsedTime = if (durationScale == 0.0f)
                        Int.MAX_VALUE.toLong()
                    else
                        ((frameTime - lastFrameTime) / durationScale).toLong()
                    val pendingPosition = animation.l
                    val finished: Boolean
                    if (animation.m) {
                        // Float.MAX_VALUE in l means no pending position. It is reset to that
                        // value once consumed, so a pending position is applied only once.
                        if (pendingPosition != Float.MAX_VALUE) {
                            animation.k.i = pendingPosition.toDouble()
                            animation.l = Float.MAX_VALUE
                        }
                        animation.b = animation.k.i.toFloat()
                        animation.a = 0f
                        animation.m = false
                        finished = true
                    } else {
                        val spring = animation.k
                        val value = animation.b
                        val velocity = animation.a
                        if (pendingPosition != Float.MAX_VALUE) {
                            // A new target arrived mid-frame, so the step is split. The first half
                            // runs toward the old target, the target is switched, and the second
                            // half runs from that intermediate state. For example, elapsed 16
                            // gives two 8 ms steps. With integer division an odd 17 also gives 8 +
                            // 8.
                            val halfElapsed = elapsedTime / 2L
                            val interpolatedState = spring.c(value, velocity, halfElapsed)
                            val updatedSpring = animation.k
                            updatedSpring.i = animation.l.toDouble()
                            animation.l = Float.MAX_VALUE
                            val secondState = updatedSpring.c(
                                interpolatedState.a,
                                interpolatedState.b,
                                halfElapsed
                            )
                            animation.b = secondState.a
                            animation.a = secondState.b
                        } else {
                            val state = spring.c(value, velocity, elapsedTime)
                            animation.b = state.a
                            animation.a = state.b
                        }
                        // Keeps the value inside the finite float range, from -Float.MAX_VALUE to
                        // Float.MAX_VALUE, before it is tested and pushed out.
                        animation.b = Math.max(animation.b, -3.4028235E38f)
                        animation.b = Math.min(animation.b, Float.MAX_VALUE)
                        val position = animation.b
                        val currentVelocity = animation.a
                        val force = animation.k
                        // The negated comparisons mean NaN velocity or position counts as still
                        // moving. An animation is done only when both speed and distance to k.i
                        // are under their thresholds, and then it snaps exactly onto k.i with zero
                        // velocity.
                        if (!(Math.abs(currentVelocity) < force.e) ||
                            !(Math.abs(position - force.i.toFloat()) < force.d)
                        ) {
                            finished = false
                        } else {
                            animation.b = animation.k.i.toFloat()
                            animation.a = 0f
                            finished = true
                        }
                    }
                    animation.b = Math.min(animation.b, Float.MAX_VALUE)
                    animation.b = Math.max(animation.b, -3.4028235E38f)
                    // The clamped value is pushed on every frame, including the finishing one, so
                    // the last reported value equals the rest position.
                    animation.c(animation.b)
                    if (finished) {
                        val endListeners = animation.i
                        animation.f = false
                        val animationHandler = k.b()
                        animationHandler.a.remove(animation)
                        val handlerAnimations = animationHandler.b
                        val position = handlerAnimations.indexOf(animation)
                        if (position >= 0) {
                            // The slot is set to null rather than removed, so the index used by
                            // the outer loop stays valid. f marks that the list needs compacting
                            // after the loop.
                            handlerAnimations.set(position, null)
                            animationHandler.f = true
                        }
                        animation.g = 0L
                        animation.c = false
                        for (listenerIndex in 0 until endListeners.size) {
                            if (endListeners[listenerIndex] != null) {
                                com.google.android.gms.internal.ads.g_2.t()
                                return
                            }
                        }
                        // Null listener slots are removed from the end backwards, so removeAt does
                        // not shift entries not yet checked.
                        for (listenerIndex in endListeners.size - 1 downTo 0) {
                            if (endListeners[listenerIndex] == null) {
                                endListeners.removeAt(listenerIndex)
                            }
                        }
                    }
                }

                // Compaction runs after the loop and walks backwards, so each removeAt shifts only
                // entries already visited.
                if (handler.f) {
                    for (position in animations.size - 1 downTo 0) {
                        if (animations[position] == null) {
                            animations.removeAt(position)
                        }
                    }
                    // On API 33 and above, once no animations remain, the duration-scale listener
                    // is unregistered and its holder cleared. That ValueAnimator call exists only
                    // from API 33.
                    if (animations.size == 0 && Build.VERSION.SDK_INT >= 33) {
                        val animatorDurationScaleProvider = handler.h
                        ValueAnimator.unregisterDurationScaleChangeListener(
                            animatorDurationScaleProvider.value as c_2
                        )
                        animatorDurationScaleProvider.value = null
                    }
                    handler.f = false
                }
                // The next frame callback is posted only while animations remain, so the loop
                // stops by itself once the list is empty.
                if (animations.size > 0) {
                    val choreographerHolder = handler.e
                    val frameRunnable = handler.d
                    (choreographerHolder.value as Choreographer).postFrameCallback(
                        d_2(frameRunnable)
                    )
                }
            }
            1 -> {
                val owner = n as i0
                val registry = owner.r
                // ON_PAUSE is sent only when n is zero. ON_STOP requires m to be zero and o to be
                // set, so stop is never sent before pause.
                if (owner.n == 0) {
                    owner.o = true
                    registry.e(m_2.ON_PAUSE)
                }
                if (owner.m == 0 && owner.o) {
                    registry.e(m_2.ON_STOP)
                    owner.p = true
                }
            }
            2 -> {
                MaterialButton.a(n as MaterialButton)
            }
            3 -> {
                CarouselLayoutManager.d(n as CarouselLayoutManager)
            }
            4 -> {
                (n as MaterialBackOrchestrator).startListeningForBackCallbacksWithPriorityOverlay()
            }
            5 -> {
                val task = n as com.google.firebase.storage.b_2
                try {
                    task.e()
                } finally {
                    task.a()
                }
            }
            6 -> {
                val loader = n as EmojiLoader
                synchronized(loader.lock) {
                    // With no callback there is nobody to notify, so the font is not fetched.
                    if (loader.callback == null) return
                }
                try {
                    val fontInfo = loader.fetchFont()
                    val resultCode = fontInfo.resultCode
                    if (resultCode == 2) {
                        synchronized(loader.lock) {}
                    }
                    // Any nonzero result code fails the load. The thrown exception reaches the
                    // catch below and is reported through onFailed.
                    if (resultCode != 0) {
                        throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
                    }

                    val emojiMetadata = try {
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        val fontInfos = arrayOf(fontInfo)
                        Trace.beginSection(TraceNames.truncate("TypefaceCompat.createFromFontInfo"))
                        val typeface = try {
                            TypefaceHelper.impl.createFromFontInfo(loader.context, fontInfos, 0)
                        } finally {
                            Trace.endSection()
                        }
                        val buffer = FileMapper.mapFile(loader.context, fontInfo.uri)
                        // A missing typeface or an unmappable font file is treated as a failure,
                        // the same as a bad result code.
                        if (buffer == null || typeface == null) {
                            throw RuntimeException("Unable to open file.")
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create")
                            z2_2(typeface, MetadataReader.read(buffer))
                        } finally {
                            Trace.endSection()
                        }
                    } finally {
                        Trace.endSection()
                    }

                    // The callback is read again under the lock, because it may have been cleared
                    // while the font was loading. cleanUp runs after both success and failure.
                    synchronized(loader.lock) {
                        val cVar = loader.callback
                        if (cVar != null) {
                            cVar.onLoaded(emojiMetadata)
                        }
                    }
                    loader.cleanUp()
                } catch (th2: Throwable) {
                    synchronized(loader.lock) {
                        val cVar2 = loader.callback
                        if (cVar2 != null) {
                            cVar2.onFailed(th2)
                        }
                    }
                    loader.cleanUp()
                }
            }
            7 -> {
                val callbackHolder = n as CallbackHolder
                val action = callbackHolder.pendingAction
                if (action != null) {
                    // The action is cleared only after it returns. If run throws, the action stays
                    // set.
                    action.run()
                    callbackHolder.pendingAction = null
                }
            }
            8 -> {
                Launcher.dispatch(n as Launcher)
            }
            9 -> {
                val activity = n as Activity
                if (!activity.isFinishing) {
                    val handler = ActivityRecreator.mainHandler
                    val relaunchMethod = ActivityRecreator.requestRelaunchMethod
                    val actualSDK = Build.VERSION.SDK_INT
                    if (actualSDK >= 28) {
                        activity.recreate()
                    } else {
                        // The reflective path needs the relaunch method on API 26 and 27 and one
                        // of the stop methods on any version. If either is missing, it falls
                        // through to a plain recreate.
                        if (((actualSDK != 26 && actualSDK != 27) || relaunchMethod != null) &&
                            (ActivityRecreator.stopMethod != null || ActivityRecreator.legacyStopMethod != null)
                        ) {
                            try {
                                val currentToken = ActivityRecreator.tokenField.get(activity)
                                if (currentToken != null) {
                                    val mainThread = ActivityRecreator.mainThreadField.get(activity)
                                    if (mainThread != null) {
                                        val application = activity.application
                                        val lifecycleCallbacks = RecreateCallbacks(activity)
                                        // The lifecycle callbacks are registered before the
                                        // relaunch, and DispatchRunnable 11 is posted in finally,
                                        // so it is queued even when the relaunch throws.
                                        application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
                                        handler.post(DispatchRunnable(10, lifecycleCallbacks, currentToken))
                                        val isOreo = actualSDK == 26 || actualSDK == 27
                                        try {
                                            if (isOreo) {
                                                relaunchMethod!!.invoke(
                                                    mainThread,
                                                    currentToken,
                                                    null,
                                                    null,
                                                    0,
                                                    java.lang.Boolean.FALSE,
                                                    null,
                                                    null,
                                                    java.lang.Boolean.FALSE,
                                                    java.lang.Boolean.FALSE
                                                )
                                            } else {
                                                activity.recreate()
                                            }
                                        } finally {
                                            handler.post(DispatchRunnable(11, application, lifecycleCallbacks))
                                        }
                                        // Returning here prevents the plain recreate below from
                                        // running a second time.
                                        return
                                    }
                                }
                            } catch (unused: Throwable) {
                            }
                        }
                        activity.recreate()
                    }
                }
            }
            10 -> {
                val activity2 = n as MusicPlayerActivity
                if (!AppConstants.isAdFree && AppConstants.adsEnabled) {
                    val oldAdView = activity2.adView
                    // Any previous banner is destroyed and removed first, so repeated calls keep a
                    // single AdView in the container.
                    if (oldAdView != null) {
                        oldAdView.destroy()
                        activity2.adContainer.removeAllViews()
                    }
                    val adView = AdView(activity2)
                    activity2.adView = adView
                    adView.setAdUnitId(activity2.getString(R.string.ad_banner_unit_id))
                    activity2.adContainer.addView(activity2.adView)
                    val displayMetrics = com.google.android.gms.internal.ads.d_2.f(
                        activity2.windowManager.defaultDisplay
                    )
                    val density = displayMetrics.density
                    val width = activity2.adContainer.width.toFloat()
                    val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                        activity2,
                        ((if (width == 0.0f) displayMetrics.widthPixels.toFloat() else width) / density).toInt()
                    )
                    val request = com.google.android.gms.internal.ads.d_2.g(activity2.adView, adSize)
                    adView.loadAd(request)
                }
            }
            11 -> {
                val holder = n as z2_2
                (holder.q as Dispatcher).execute(com.google.android.material.bottomsheet.b_2(holder, 23))
            }
            12 -> {
                val activity3 = n as ContactManagerActivity
                val adView = AdView(activity3)
                adView.setAdUnitId(activity3.getString(R.string.ad_banner_unit_id))
                activity3.adView = adView
                activity3.binding.adContainer.removeAllViews()
                activity3.binding.adContainer.addView(activity3.adView)
                val adViewVar3 = activity3.adView
                if (adViewVar3 != null) {
                    val displayMetrics = com.google.android.gms.internal.ads.d_2.f(
                        activity3.windowManager.defaultDisplay
                    )
                    val density = displayMetrics.density
                    val width = activity3.binding.adContainer.width.toFloat()
                    val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                        activity3,
                        ((if (width == 0.0f) displayMetrics.widthPixels.toFloat() else width) / density).toInt()
                    )
                    adViewVar3.setAdSize(adSize)
                }
                activity3.adView?.loadAd(AdRequest.Builder().build())
            }
            13 -> {
                val activity4 = n as GroupDetailActivity
                val adView = AdView(activity4)
                adView.setAdUnitId(activity4.getString(R.string.ad_banner_unit_id))
                activity4.adView = adView
                activity4.binding.adContainer.removeAllViews()
                activity4.binding.adContainer.addView(activity4.adView)
                val adViewVar4 = activity4.adView
                if (adViewVar4 != null) {
                    val displayMetrics2 = com.google.android.gms.internal.ads.d_2.f(
                        activity4.windowManager.defaultDisplay
                    )
                    val density = displayMetrics2.density
                    val width = activity4.binding.adContainer.width.toFloat()
                    val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                        activity4,
                        ((if (width == 0.0f) displayMetrics2.widthPixels.toFloat() else width) / density).toInt()
                    )
                    adViewVar4.setAdSize(adSize)
                }
                activity4.adView?.loadAd(AdRequest.Builder().build())
            }
            14 -> {
                val activity5 = n as ColorCustomizationActivity
                if (!activity5.isChangingColor) {
                    val selectedColor = ColorCustomizationActivity.resolveColor(
                        activity5.colorChoice,
                        ThemePrefs.getThemeColor(activity5)
                    )
                    // The activity is recreated only when the color actually changed, so a
                    // recreate does not trigger another one.
                    if (selectedColor != ThemePrefs.getThemeColor(activity5)) {
                        ThemePrefs.setThemeColor(activity5, selectedColor)
                        activity5.recreate()
                    }
                }
            }
            15 -> {
                ((n as DispatchRunnable).target as EditTagActivity).finish()
            }
            16 -> {
                val activity6 = n as FolderSelectionActivity
                if (!AppConstants.isAdFree) {
                    val adView = AdView(activity6)
                    activity6.adView = adView
                    adView.setAdUnitId(activity6.getString(R.string.ad_banner_unit_id))
                    activity6.adContainer.removeAllViews()
                    activity6.adContainer.addView(activity6.adView)
                    val displayMetrics = com.google.android.gms.internal.ads.d_2.f(
                        activity6.windowManager.defaultDisplay
                    )
                    val density = displayMetrics.density
                    val width = activity6.adContainer.width.toFloat()
                    val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                        activity6,
                        ((if (width == 0.0f) displayMetrics.widthPixels.toFloat() else width) / density).toInt()
                    )
                    val request = com.google.android.gms.internal.ads.d_2.g(activity6.adView, adSize)
                    adView.loadAd(request)
                }
            }
            17 -> {
                val activity7 = n as ThemeSelectorActivity
                if (!AppConstants.isAdFree) {
                    val adView = AdView(activity7)
                    activity7.adView = adView
                    adView.setAdUnitId(activity7.getString(R.string.ad_banner_unit_id))
                    activity7.adContainer.removeAllViews()
                    activity7.adContainer.addView(activity7.adView)
                    val displayMetrics = com.google.android.gms.internal.ads.d_2.f(
                        activity7.windowManager.defaultDisplay
                    )
                    val density = displayMetrics.density
                    var width = activity7.adContainer.width.toFloat()
                    // The width also falls back to the screen width when it is wider than the
                    // screen, so the requested dp never exceeds the display.
                    if (width == 0.0f || width > displayMetrics.widthPixels) {
                        width = displayMetrics.widthPixels.toFloat()
                    }
                    val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                        activity7,
                        (width / density).toInt()
                    )
                    val request = com.google.android.gms.internal.ads.d_2.g(activity7.adView, adSize)
                    adView.loadAd(request)
                    adView.setAdListener(AdStateListener(2))
                }
            }
            18 -> {
                (n as w0?)?.e(null)
            }
            19 -> {
                a()
            }
            20 -> {
                val activity8 = n as VoiceChangerActivity
                if (!AppConstants.isAdFree && activity8.adContainer != null) {
                    val adView = AdView(activity8)
                    activity8.adView = adView
                    adView.setAdUnitId(activity8.getString(R.string.ad_banner_unit_id))
                    activity8.adContainer.removeAllViews()
                    activity8.adContainer.addView(activity8.adView)
                    val displayMetrics = com.google.android.gms.internal.ads.d_2.f(
                        activity8.windowManager.defaultDisplay
                    )
                    val density = displayMetrics.density
                    var width = activity8.adContainer.width.toFloat()
                    if (width == 0.0f || width > displayMetrics.widthPixels) {
                        width = displayMetrics.widthPixels.toFloat()
                    }
                    val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                        activity8,
                        (width / density).toInt()
                    )
                    val request = com.google.android.gms.internal.ads.d_2.g(activity8.adView, adSize)
                    adView.loadAd(request)
                    adView.setAdListener(AdStateListener(3))
                }
            }
            21 -> {
                val activity9 = n as VoiceChangerPlayerActivity
                if (!AppConstants.isAdFree && activity9.adContainer != null) {
                    val adView = AdView(activity9)
                    activity9.adView = adView
                    adView.setAdUnitId(activity9.getString(R.string.ad_banner_unit_id))
                    activity9.adContainer.removeAllViews()
                    activity9.adContainer.addView(activity9.adView)
                    val displayMetrics = com.google.android.gms.internal.ads.d_2.f(
                        activity9.windowManager.defaultDisplay
                    )
                    val density = displayMetrics.density
                    var width = activity9.adContainer.width.toFloat()
                    if (width == 0.0f || width > displayMetrics.widthPixels) {
                        width = displayMetrics.widthPixels.toFloat()
                    }
                    val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                        activity9,
                        (width / density).toInt()
                    )
                    val request = com.google.android.gms.internal.ads.d_2.g(activity9.adView, adSize)
                    adView.loadAd(request)
                    adView.setAdListener(AdStateListener(4))
                }
            }
            22 -> {
                val activity10 = n as VoiceChangerPreviewActivity
                if (!AppConstants.isAdFree && activity10.adContainer != null) {
                    val adView = AdView(activity10)
                    activity10.adView = adView
                    adView.setAdUnitId(activity10.getString(R.string.ad_banner_unit_id))
                    activity10.adContainer.removeAllViews()
                    activity10.adContainer.addView(activity10.adView)
                    val displayMetrics = com.google.android.gms.internal.ads.d_2.f(
                        activity10.windowManager.defaultDisplay
                    )
                    val density = displayMetrics.density
                    var width = activity10.adContainer.width.toFloat()
                    if (width == 0.0f || width > displayMetrics.widthPixels) {
                        width = displayMetrics.widthPixels.toFloat()
                    }
                    val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                        activity10,
                        (width / density).toInt()
                    )
                    val request = com.google.android.gms.internal.ads.d_2.g(activity10.adView, adSize)
                    adView.loadAd(request)
                    adView.setAdListener(AdStateListener(5))
                }
            }
            23 -> {
                b()
            }
            else -> {
                val transition = n as androidx.transition.i_2
                val activity11 = transition.n as VoiceChangerPlayerActivity
                val playback = transition.o as PlaybackState
                // The UI is reset only if this playback state is still the activity's current one,
                // so a stale completion cannot reset a newer playback.
                if (activity11.playbackState === playback) {
                    activity11.isPlaying = false
                    activity11.playPosition = 0
                    activity11.playProgress = 0.0
                    activity11.refreshControls()
                    activity11.refreshTimers()
                    activity11.progressBar.setProgress(0)
                    activity11.showPosition(0)
                }
            }
        }
    }

    private fun b() {
        val state = n as PlaybackState
        val listener = state.listener
        if (listener != null) {
            // The listener is notified through the handler before any audio is read.
            state.handler.post(PlaybackPost(listener, 1))
        }
        var effect: EffectStream? = null
        try {
            // When only a file is present, its length in bytes is halved because each 16-bit
            // sample takes two bytes. With neither samples nor a file, the count is 0.
            val sampleCount: Int = if (state.audio.samples != null) {
                state.audio.samples!!.size
            } else if (state.audio.file != null) {
                (state.audio.file!!.length() / 2L).toInt()
            } else {
                0
            }
            val allFrames = sampleCount / state.audio.channels
            val requestedFrame = (state.startFraction * allFrames.toDouble()).toInt()
            // The start frame is rounded down to a multiple of 4. For example, 0.3 × 10010 frames
            // = 3003, which becomes 3000. A start at or beyond the last frame restarts from 0
            // instead of playing nothing.
            var startFrame = requestedFrame - (requestedFrame % 4)
            if (startFrame < 0) {
                startFrame = 0
            }
            if (startFrame >= allFrames) {
                startFrame = 0
            }
            // playedFrames is scaled by positionScale, so progress starts from the chosen position
            // rather than 0.
            state.playedFrames = (startFrame / state.positionScale).toInt()
            val shortBuffer = state.audio.asShortBuffer()
            if (shortBuffer == null) {
                state.finishPlayback()
                return
            }
            val voiceEffect = state.voiceEffect
            val reverse = voiceEffect == VoiceEffect.REVERSE
            val stream = EffectStream(state.sampleRate, state.channels, voiceEffect)
            effect = stream
            if (!reverse) {
                shortBuffer.position(state.channels * startFrame)
            } else {
                // In reverse, the start is counted from the end of the audio. With 10000 frames
                // and a start fraction of 0.25, reading goes backwards from frame 7500, rounded
                // down to a multiple of 4.
                val reverseStart = ((1.0 - state.startFraction) * allFrames.toDouble()).toInt()
                startFrame = reverseStart - reverseStart % 4
                state.playedFrames =
                    (state.durationMs() * state.startFraction * state.sampleRate / 1000.0).toInt()
            }
            state.audioTrack.play()
            val maxFrames = 4096
            val inBuffer = ShortArray(state.channels * maxFrames)
            // The output buffer is 1.5 times the input size, leaving room for an effect that
            // produces more samples than it was given.
            val outBufferSize = (inBuffer.size * 1.5).toInt()
            val outBuffer = ShortArray(outBufferSize)
            while (state.running) {
                // While paused, the loop polls every 10 ms. An interrupt ends playback the same
                // way as running out of input.
                if (state.paused) {
                    try {
                        Thread.sleep(10L)
                    } catch (_: InterruptedException) {
                        break
                    }
                    continue
                }
                var framesRead: Int
                if (reverse) {
                    // Reverse playback reads blocks backwards and flips the frame order inside each block.
                    var readPos = startFrame - maxFrames
                    // Reverse reads a block of up to 4096 frames that ends at startFrame, and the
                    // last block is shorter. For example, from startFrame 5000 it reads frames
                    // 904..4999, then 0..903 (904 frames), then framesRead is 0.
                    if (readPos < 0) {
                        framesRead = startFrame
                        readPos = 0
                    } else {
                        framesRead = maxFrames
                    }
                    if (framesRead > 0) {
                        shortBuffer.position(readPos * state.channels)
                        shortBuffer.get(inBuffer, 0, state.channels * framesRead)
                        val ch = state.channels
                        val half = framesRead / 2
                        // Whole frames are swapped, so channel order inside each frame stays
                        // intact while the frame order is reversed.
                        for (i in 0 until half) {
                            val head = i * ch
                            val tail = (framesRead - 1 - i) * ch
                            for (c in 0 until ch) {
                                val t = inBuffer[head + c]
                                inBuffer[head + c] = inBuffer[tail + c]
                                inBuffer[tail + c] = t
                            }
                        }
                        startFrame -= framesRead
                    } else {
                        framesRead = 0
                    }
                } else {
                    val remaining = (shortBuffer.limit() - shortBuffer.position()) / state.channels
                    if (remaining > 0) {
                        framesRead = Math.min(remaining, maxFrames)
                        shortBuffer.get(inBuffer, 0, state.channels * framesRead)
                    } else {
                        framesRead = 0
                    }
                }
                // Input is exhausted. Any effect output still buffered is flushed and drained to
                // the track before the loop ends, so the tail is not cut off.
                if (framesRead <= 0) {
                    if (!stream.finished) {
                        stream.processor.flush(stream.handle)
                    }
                    while (true) {
                        val bytesAvailable = if (stream.finished) {
                            0
                        } else {
                            stream.processor.receive(stream.handle, outBuffer, outBufferSize)
                        }
                        if (bytesAvailable <= 0) break
                        state.audioTrack.write(outBuffer, 0, bytesAvailable)
                        // The count from receive is used as a sample count. Dividing it by
                        // channels turns it into frames for the position counter.
                        state.playedFrames += bytesAvailable / state.channels
                    }
                    break
                }
                if (state.voiceEffect != VoiceEffect.NONE) {
                    val inputByteCount = framesRead * state.channels
                    if (!stream.finished) {
                        stream.processor.process(stream.handle, inBuffer, inputByteCount)
                    }
                    while (true) {
                        val availableBytes = if (stream.finished) {
                            0
                        } else {
                            stream.processor.receive(stream.handle, outBuffer, outBufferSize)
                        }
                        if (availableBytes <= 0) break
                        state.audioTrack.write(outBuffer, 0, availableBytes)
                        state.playedFrames += availableBytes / state.channels
                    }
                } else {
                    state.audioTrack.write(inBuffer, 0, state.channels * framesRead)
                    state.playedFrames += framesRead
                }
            }
            // finishPlayback runs only if running is still set. This is the case when the loop
            // ended at end of input or by interrupt, not when running was cleared.
            if (state.running) {
                state.finishPlayback()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            effect?.release()
            return
        } catch (e: Throwable) {
            effect?.release()
            throw e
        }
        effect?.release()
    }

    private fun a() {
        val syncState = n as SyncState
        val queuedWrite = syncState.queuedWrite as AtomicReference<Any?>
        // The queued write is cleared before the snapshot, so a change made after this point
        // queues another write rather than being lost.
        queuedWrite.set(null)
        // Reading the keys and clearing the mark happen together under the lock. If the mark is
        // not set, nothing has changed and nothing is written. The file write itself runs outside
        // the lock.
        val result = synchronized(syncState) {
            if ((syncState.dirtyKeys as AtomicMarkableReference<*>).isMarked) {
                val snapshot =
                    ((syncState.dirtyKeys as AtomicMarkableReference<*>).reference as CustomKeys).getKeys()
                val atomicMarkableReference = syncState.dirtyKeys as AtomicMarkableReference<Any?>
                atomicMarkableReference.set(atomicMarkableReference.reference as CustomKeys, false)
                snapshot
            } else {
                null
            }
        }
        if (result != null) {
            val writerHolder = syncState.writer as u4_2
            (writerHolder.m as KeyFileWriter).writeKeys(writerHolder.o as String, result, syncState.internalKeys)
        }
    }
}
