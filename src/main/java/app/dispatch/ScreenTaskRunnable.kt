/*
 * Runs one of several screen tasks picked by an integer kind. Depending on the kind, it builds and
 * loads an adaptive anchored banner ad into an activity's container, applies a custom theme
 * colour, finishes an activity held by another runnable, resets a voice-player screen after
 * playback, or streams a VoiceEffectPlayer's audio into its AudioTrack. Each branch casts target
 * to the type it expects, so pairing a kind with the wrong target makes the cast throw. The
 * streaming path reads frames in blocks, forward or backward, and may pass them through a
 * SoundTouchSession. It then writes them to the track and advances frameIndex until playing clears
 * or the data runs out.
 */
package app.dispatch

import android.util.DisplayMetrics
import app.ads.BannerAdListener
import app.listeners.MultiHolder
import app.ringtone.AppConstants
import app.voice.PlayerActionRunnable
import app.voice.SoundTouchSession
import app.voice.VoiceEffect
import app.voice.VoiceEffectPlayer
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.zalledex.ringtone.MyApplication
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
import app.ringtone.ThemeManager

// Runs one of several small screen tasks on target; kind selects which one.
class ScreenTaskRunnable(
    @JvmField val target: Any?,
    @JvmField val kind: Int
) : Runnable {
    /**
     * Kinds 10, 12–17 and 20–23 have their own branches; every other kind, including 11, 18 and
     * 19, falls to the else branch, which expects a MultiHolder.
     */
    override fun run() {
        when (kind) {
            10 -> {
                val activity2 = target as MusicPlayerActivity
                // This branch needs both not ad-free and AppConstants.adsAllowed. Kinds 16, 17 and
                // 20–22 test only ad-free, and kinds 12 and 13 test neither.
                if (!MyApplication.instance.purchases.isAdFree() && AppConstants.adsAllowed) {
                    // Any earlier banner is destroyed and the container emptied before the new
                    // AdView goes in, so repeated runs leave only one banner; adViewContainer!!
                    // throws if the container is null.
                    val oldAdView = activity2.adView
                    if (oldAdView != null) {
                        oldAdView.destroy()
                        activity2.adViewContainer!!.removeAllViews()
                    }
                    val adView = AdView(activity2)
                    activity2.adView = adView
                    adView.setAdUnitId(activity2.getString(R.string.ad_banner_unit_id))
                    activity2.adViewContainer!!.addView(activity2.adView)
                    // Width in dp comes from the container width, or from the screen width while
                    // the container is still 0; e.g. 0 px on a 1080 px screen at density 2.625
                    // gives 1080 / 2.625 = 411.4, truncated to 411.
                    val displayMetrics = DisplayMetrics()
                    activity2.windowManager.defaultDisplay.getMetrics(displayMetrics)
                    val density = displayMetrics.density
                    val width = activity2.adViewContainer!!.width.toFloat()
                    val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                        activity2,
                        ((if (width == 0.0f) displayMetrics.widthPixels.toFloat() else width) / density).toInt()
                    )
                    adView.setAdSize(adSize)
                    val request = AdRequest.Builder().build()
                    adView.loadAd(request)
                }
            }
            12 -> {
                // No ad-free check here; the container is always emptied and given a fresh AdView.
                val activity3 = target as ContactManagerActivity
                val adView = AdView(activity3)
                adView.setAdUnitId(activity3.getString(R.string.ad_banner_unit_id))
                activity3.adView = adView
                activity3.binding.adContainer.removeAllViews()
                activity3.binding.adContainer.addView(activity3.adView)
                val adViewVar3 = activity3.adView
                if (adViewVar3 != null) {
                    val displayMetrics = DisplayMetrics()
                    activity3.windowManager.defaultDisplay.getMetrics(displayMetrics)
                    val density = displayMetrics.density
                    val width = activity3.binding.adContainer.width.toFloat()
                    val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                        activity3,
                        ((if (width == 0.0f) displayMetrics.widthPixels.toFloat() else width) / density).toInt()
                    )
                    adViewVar3.setAdSize(adSize)
                }
                // The request goes through the activity's field, so it loads whichever AdView the
                // activity holds at this point.
                activity3.adView?.loadAd(AdRequest.Builder().build())
            }
            13 -> {
                // Same steps as kind 12, applied to the group detail screen's container.
                val activity4 = target as GroupDetailActivity
                val adView = AdView(activity4)
                adView.setAdUnitId(activity4.getString(R.string.ad_banner_unit_id))
                activity4.adView = adView
                activity4.binding.adContainer.removeAllViews()
                activity4.binding.adContainer.addView(activity4.adView)
                val adViewVar4 = activity4.adView
                if (adViewVar4 != null) {
                    val displayMetrics2 = DisplayMetrics()
                    activity4.windowManager.defaultDisplay.getMetrics(displayMetrics2)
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
                val activity5 = target as ColorCustomizationActivity
                // While isUpdatingHex is set nothing happens.
                if (!activity5.isUpdatingHex) {
                    // Unparsable input falls back to the current custom colour. It then compares
                    // equal below, so neither bad input nor an unchanged value stores anything or
                    // recreates the screen.
                    val selectedColor = ColorCustomizationActivity.parseHexColorOrDefault(
                        activity5.inputPrimary,
                        ThemeManager.getCustomColor(activity5)
                    )
                    if (selectedColor != ThemeManager.getCustomColor(activity5)) {
                        ThemeManager.setCustomColor(activity5, selectedColor)
                        // Recreating restarts the activity, so it is rebuilt after the new colour
                        // is stored.
                        activity5.recreate()
                    }
                }
            }
            // Here target is a DispatchRunnable, and its own target must be the EditTagActivity
            // that is finished.
            15 -> {
                ((target as DispatchRunnable).target as EditTagActivity).finish()
            }
            16 -> {
                val activity6 = target as FolderSelectionActivity
                if (!MyApplication.instance.purchases.isAdFree()) {
                    val adView = AdView(activity6)
                    activity6.adView = adView
                    adView.setAdUnitId(activity6.getString(R.string.ad_banner_unit_id))
                    activity6.adContainer.removeAllViews()
                    activity6.adContainer.addView(activity6.adView)
                    val displayMetrics = DisplayMetrics()
                    activity6.windowManager.defaultDisplay.getMetrics(displayMetrics)
                    val density = displayMetrics.density
                    val width = activity6.adContainer.width.toFloat()
                    val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                        activity6,
                        ((if (width == 0.0f) displayMetrics.widthPixels.toFloat() else width) / density).toInt()
                    )
                    adView.setAdSize(adSize)
                    val request = AdRequest.Builder().build()
                    adView.loadAd(request)
                }
            }
            17 -> {
                val activity7 = target as ThemeSelectorActivity
                if (!MyApplication.instance.purchases.isAdFree()) {
                    val adView = AdView(activity7)
                    activity7.adView = adView
                    adView.setAdUnitId(activity7.getString(R.string.ad_banner_unit_id))
                    activity7.adContainer.removeAllViews()
                    activity7.adContainer.addView(activity7.adView)
                    val displayMetrics = DisplayMetrics()
                    activity7.windowManager.defaultDisplay.getMetrics(displayMetrics)
                    val density = displayMetrics.density
                    var width = activity7.adContainer.width.toFloat()
                    // Besides the zero case, a container wider than the screen is clamped to the
                    // screen width; e.g. 1200 px on a 1080 px screen at density 2.0 gives 540 dp
                    // instead of 600.
                    if (width == 0.0f || width > displayMetrics.widthPixels) {
                        width = displayMetrics.widthPixels.toFloat()
                    }
                    val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                        activity7,
                        (width / density).toInt()
                    )
                    adView.setAdSize(adSize)
                    val request = AdRequest.Builder().build()
                    adView.loadAd(request)
                    // The listener is attached after loadAd. Each screen passes its own
                    // BannerAdListener argument: 2 here and 3, 4 and 5 for kinds 20 to 22.
                    adView.setAdListener(BannerAdListener(2))
                }
            }
            20 -> {
                val activity8 = target as VoiceChangerActivity
                // A null adContainer skips the banner entirely, as do kinds 21 and 22.
                if (!MyApplication.instance.purchases.isAdFree() && activity8.adContainer != null) {
                    val adView = AdView(activity8)
                    activity8.adView = adView
                    adView.setAdUnitId(activity8.getString(R.string.ad_banner_unit_id))
                    activity8.adContainer.removeAllViews()
                    activity8.adContainer.addView(activity8.adView)
                    val displayMetrics = DisplayMetrics()
                    activity8.windowManager.defaultDisplay.getMetrics(displayMetrics)
                    val density = displayMetrics.density
                    var width = activity8.adContainer.width.toFloat()
                    if (width == 0.0f || width > displayMetrics.widthPixels) {
                        width = displayMetrics.widthPixels.toFloat()
                    }
                    val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                        activity8,
                        (width / density).toInt()
                    )
                    adView.setAdSize(adSize)
                    val request = AdRequest.Builder().build()
                    adView.loadAd(request)
                    adView.setAdListener(BannerAdListener(3))
                }
            }
            21 -> {
                val activity9 = target as VoiceChangerPlayerActivity
                if (!MyApplication.instance.purchases.isAdFree() && activity9.adContainer != null) {
                    val adView = AdView(activity9)
                    activity9.adView = adView
                    adView.setAdUnitId(activity9.getString(R.string.ad_banner_unit_id))
                    activity9.adContainer.removeAllViews()
                    activity9.adContainer.addView(activity9.adView)
                    val displayMetrics = DisplayMetrics()
                    activity9.windowManager.defaultDisplay.getMetrics(displayMetrics)
                    val density = displayMetrics.density
                    var width = activity9.adContainer.width.toFloat()
                    if (width == 0.0f || width > displayMetrics.widthPixels) {
                        width = displayMetrics.widthPixels.toFloat()
                    }
                    val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                        activity9,
                        (width / density).toInt()
                    )
                    adView.setAdSize(adSize)
                    val request = AdRequest.Builder().build()
                    adView.loadAd(request)
                    adView.setAdListener(BannerAdListener(4))
                }
            }
            22 -> {
                val activity10 = target as VoiceChangerPreviewActivity
                if (!MyApplication.instance.purchases.isAdFree() && activity10.adContainer != null) {
                    val adView = AdView(activity10)
                    activity10.adView = adView
                    adView.setAdUnitId(activity10.getString(R.string.ad_banner_unit_id))
                    activity10.adContainer.removeAllViews()
                    activity10.adContainer.addView(activity10.adView)
                    val displayMetrics = DisplayMetrics()
                    activity10.windowManager.defaultDisplay.getMetrics(displayMetrics)
                    val density = displayMetrics.density
                    var width = activity10.adContainer.width.toFloat()
                    if (width == 0.0f || width > displayMetrics.widthPixels) {
                        width = displayMetrics.widthPixels.toFloat()
                    }
                    val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                        activity10,
                        (width / density).toInt()
                    )
                    adView.setAdSize(adSize)
                    val request = AdRequest.Builder().build()
                    adView.loadAd(request)
                    adView.setAdListener(BannerAdListener(5))
                }
            }
            23 -> {
                // Runs the whole streaming loop on the calling thread and returns only when
                // playback ends, fails or is interrupted.
                streamPlayback()
            }
            else -> {
                // The holder carries the player screen in extra and the player that finished in
                // payload.
                val transition = target as MultiHolder
                val activity11 = transition.extra as VoiceChangerPlayerActivity
                val playback = transition.payload as VoiceEffectPlayer
                // Identity check: a finish reported by a player that the screen has since replaced
                // leaves the current player's state and controls untouched.
                if (activity11.player === playback) {
                    activity11.playing = false
                    activity11.positionMs = 0
                    activity11.playProgress = 0.0
                    activity11.updatePlayButton()
                    activity11.refreshTimers()
                    activity11.seekBar.setProgress(0)
                    activity11.updateCurrentTime(0)
                }
            }
        }
    }

    /**
     * Plays state's audio from its position through the AudioTrack, block by block, and always
     * releases the SoundTouchSession it created, on normal end and on failure.
     */
    private fun streamPlayback() {
        val state = target as VoiceEffectPlayer
        val listener = state.listener
        if (listener != null) {
            // The listener is told through the main handler, with action 1, before any audio is
            // read.
            state.mainHandler.post(PlayerActionRunnable(listener, 1))
        }
        var effect: SoundTouchSession? = null
        try {
            // The sample count comes from the in-memory samples, or from the file length halved as
            // 2-byte samples, or 0 when neither exists.
            val sampleCount: Int = if (state.audioSource.samples != null) {
                state.audioSource.samples!!.size
            } else if (state.audioSource.sourceFile != null) {
                (state.audioSource.sourceFile!!.length() / 2L).toInt()
            } else {
                0
            }
            // Example: 88200 samples in stereo give 44100 frames; position 0.5 asks for frame
            // 22050, which rounds down to the multiple of 4 at 22048.
            val allFrames = sampleCount / state.channels
            val requestedFrame = (state.position * allFrames.toDouble()).toInt()
            var startFrame = requestedFrame - (requestedFrame % 4)
            if (startFrame < 0) {
                startFrame = 0
            }
            // A start at or past the end, such as position 1.0, restarts from frame 0; with no
            // frames at all the start is also 0.
            if (startFrame >= allFrames) {
                startFrame = 0
            }
            // frameIndex is divided by speedFactor; e.g. start 22048 at factor 2.0 gives 11024.
            state.frameIndex = (startFrame / state.speedFactor).toInt()
            val shortBuffer = state.audioSource.getShortBuffer()
            if (shortBuffer == null) {
                // With no buffer, playback stops before any session is created, so there is
                // nothing to release.
                state.stop()
                return
            }
            val voiceEffect = state.effect
            val reverse = voiceEffect == VoiceEffect.REVERSE
            // A session is created even for VoiceEffect.NONE; it is only fed when the effect is
            // something else.
            val stream = SoundTouchSession(state.sampleRate, state.channels, voiceEffect)
            effect = stream
            if (!reverse) {
                // Forward play seeks the buffer in shorts, so the frame is multiplied by channels.
                shortBuffer.position(state.channels * startFrame)
            } else {
                // Reverse play starts from the mirrored position and reads toward frame 0; e.g.
                // position 0.25 of 44100 frames gives 33075, rounded to 33072.
                val reverseStart = ((1.0 - state.position) * allFrames.toDouble()).toInt()
                startFrame = reverseStart - reverseStart % 4
                // In reverse, frameIndex comes from the duration instead; e.g. 1000 ms at position
                // 0.25 and 44100 Hz gives 11025.
                state.frameIndex =
                    (state.getDurationMs() * state.position * state.sampleRate / 1000.0).toInt()
            }
            // The track must exist and play before writing; a missing track throws and ends in the
            // Exception handler.
            state.audioTrack!!.play()
            val maxFrames = 4096
            val inBuffer = ShortArray(state.channels * maxFrames)
            // Blocks hold up to 4096 frames, e.g. 8192 shorts in stereo; the output buffer is 1.5
            // times that, 12288 shorts, to take processed output.
            val outBufferSize = (inBuffer.size * 1.5).toInt()
            val outBuffer = ShortArray(outBufferSize)
            while (state.playing) {
                // A paused player is polled every 10 ms without reading; an interrupt during the
                // sleep ends the loop as if the data had run out.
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
                    // Example: startFrame 5000 reads 4096 frames from 904 and leaves 904. The next
                    // pass reads those 904 frames from 0, and the pass after that reads 0 frames
                    // and ends.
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
                        // Whole frames swap channel by channel, so each frame's channel order
                        // stays the same; with an odd count the middle frame stays in place.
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
                    // Forward play reads what is left between position and limit, at most one
                    // block.
                    val remaining = (shortBuffer.limit() - shortBuffer.position()) / state.channels
                    if (remaining > 0) {
                        framesRead = Math.min(remaining, maxFrames)
                        shortBuffer.get(inBuffer, 0, state.channels * framesRead)
                    } else {
                        framesRead = 0
                    }
                }
                // When no frames remain, the session is flushed, its leftover output is drained
                // into the track, and the loop ends.
                if (framesRead <= 0) {
                    if (!stream.released) {
                        stream.soundTouch.flush(stream.instanceHandle)
                    }
                    while (true) {
                        val bytesAvailable = if (stream.released) {
                            0
                        } else {
                            stream.soundTouch.receive(stream.instanceHandle, outBuffer, outBufferSize)
                        }
                        if (bytesAvailable <= 0) break
                        state.audioTrack!!.write(outBuffer, 0, bytesAvailable)
                        // The count from receive is written as that many shorts and divided by
                        // channels to advance frameIndex in frames.
                        state.frameIndex += bytesAvailable / state.channels
                    }
                    break
                }
                // With an effect, each block is processed and all output ready so far is drained
                // before the next read. The released checks skip native calls once the session is
                // gone.
                if (state.effect != VoiceEffect.NONE) {
                    val inputByteCount = framesRead * state.channels
                    if (!stream.released) {
                        stream.soundTouch.process(stream.instanceHandle, inBuffer, inputByteCount)
                    }
                    while (true) {
                        val availableBytes = if (stream.released) {
                            0
                        } else {
                            stream.soundTouch.receive(stream.instanceHandle, outBuffer, outBufferSize)
                        }
                        if (availableBytes <= 0) break
                        state.audioTrack!!.write(outBuffer, 0, availableBytes)
                        state.frameIndex += availableBytes / state.channels
                    }
                } else {
                    // Without an effect, raw frames go straight to the track and frameIndex
                    // advances by the frames read.
                    state.audioTrack!!.write(inBuffer, 0, state.channels * framesRead)
                    state.frameIndex += framesRead
                }
            }
            // stop runs here only when the data ran out or the sleep was interrupted; if playing
            // was cleared elsewhere it is left alone.
            if (state.playing) {
                state.stop()
            }
        } catch (e: Exception) {
            // Any Exception, including a cast or null failure above, releases the session and
            // stops a still-playing player instead of propagating.
            e.printStackTrace()
            effect?.release()
            // The track may be the failing part, so a stop that throws too is dropped here.
            if (state.playing) {
                try {
                    state.stop()
                } catch (_: IllegalStateException) {
                }
            }
            return
        } catch (e: Throwable) {
            effect?.release()
            throw e
        }
        // Normal end releases the session; the early return for a missing buffer never created
        // one.
        effect?.release()
    }
}
