/*
 * A Runnable whose kind field picks one of two jobs; the target, first, second and index fields
 * hold that job's arguments as Objects cast back in run. Kind 1 applies the selected effect on a
 * worker thread, saves it and posts the outcome to the activity's main handler. Kind 0 reports a
 * failed save.
 */
package app.voice;

import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import app.listeners.MultiHolder;

import com.zalledex.ringtone.voicechanger.VoiceChangerPlayerActivity;

import java.nio.ShortBuffer;

public final class ChangerTask implements Runnable {
	public final int kind;
	public final Object target;
	public final Object first;
	public final Object second;
	public final int index;

	public ChangerTask(VoiceChangerPlayerActivity target, String first, String second, int index, int kind) {
		this.kind = kind;
		this.target = target;
		this.first = first;
		this.second = second;
		this.index = index;
	}

	@Override
	public final void run() {
		switch (kind) {

			case 0: {
				VoiceChangerPlayerActivity activity = (VoiceChangerPlayerActivity) target;
				String originalTitle = (String) first;
				String effectedTitle = (String) second;
				int position = index;
				// Kind 0 is posted only from kind 1's failure path, so it reports the save with
				// null.
				activity.onSaveFinished(null, originalTitle, effectedTitle, position);
				return;
			}

			case 1: {
				VoiceChangerPlayerActivity activity = (VoiceChangerPlayerActivity) target;
				String originalTitle = (String) first;
				String effectedTitle = (String) second;
				int position = index;
				Handler mainHandler = activity.mainHandler;
				// A one-slot array handed to the save call and then to ProcessStarter, so whatever
				// Uri the save stores there reaches the main thread.
				Uri[] outputUri = new Uri[1];
				MultiHolder result = null;
				try {
					ShortBuffer sourceBuffer = activity.audio.getShortBuffer();
					result = VoiceEffects.applyEffect(sourceBuffer, activity.audio.sampleRate, activity.audio.channelCount, activity.selectedEffect);
					ShortBuffer effectedSamples = (ShortBuffer) result.payload;
					int sdkInt = Build.VERSION.SDK_INT;
					// Android 10 (Q) and later save through saveToMediaStore; older versions use
					// saveToFile.
					if (sdkInt >= Build.VERSION_CODES.Q) {
						activity.saveToMediaStore(originalTitle, effectedTitle, position, effectedSamples, outputUri, activity.audio.channelCount, activity.audio.sampleRate);
					} else {
						activity.saveToFile(originalTitle, effectedTitle, effectedSamples, outputUri, activity.audio.channelCount, activity.audio.sampleRate);
					}
					mainHandler.post(new ProcessStarter(activity, outputUri, originalTitle, effectedTitle, position));
				} catch (Exception e) {
					Log.e("VoiceChangerPlayer", "Failed to save audio", e);
					e.printStackTrace();
					// Any exception from applyEffect, the cast or saving posts a kind 0 task
					// instead of a ProcessStarter.
					mainHandler.post(new ChangerTask(activity, originalTitle, effectedTitle, position, 0));
				} finally {
					// result is null only if applyEffect threw. Otherwise its temp file is deleted
					// whether or not saving succeeded.
					if (result != null) {
						result.deleteTempFile();
					}
				}
				return;
			}

		}
	}
}
