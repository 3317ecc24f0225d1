/*
 * Holds a fixed table of effect presets and turns a whole PCM buffer into a new buffer for one
 * chosen effect. applyEffect takes one of three paths. NONE returns a read-only view of the
 * source, and REVERSE reorders frames in plain Java. Every other effect looks up its preset, fills
 * missing settings with defaults and loads them into a native SoundTouchProcessor instance. It
 * then streams the samples through that instance in fixed-size chunks and gathers the output in a
 * PcmOutputCollector. On any buffering failure, the source buffer itself comes back instead of
 * processed audio.
 */
package app.voice;

import android.util.Log;

import app.listeners.MultiHolder;

import com.zalledex.ringtone.voicechanger.SoundTouchProcessor;

import java.io.IOException;
import java.nio.ShortBuffer;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/** Maps {@link VoiceEffect} values to SoundTouch parameter presets. */
public abstract class VoiceEffects {

	/**
	 * Filled once in the static block and wrapped read-only, so callers can read presets but never
	 * add or replace one.
	 */
	public static final Map<VoiceEffect, EffectConfig> PRESETS;

	static {
		Map<VoiceEffect, EffectConfig> presets = new EnumMap<>(VoiceEffect.class);

		// Each preset starts from a fresh builder. Any setting object a preset does not assign is
		// left as the builder made it, and applyEffect replaces any that are null with a shared
		// default.
		EffectConfigBuilder chipmunk = EffectConfig.builder();
		chipmunk.pitchPercent = 12.0;
		chipmunk.tempoPercent = 20.0;
		chipmunk.echo = new EchoSettings(true, 2, 360.0f, 0.85f);
		presets.put(VoiceEffect.CHIPMUNK, chipmunk.build());

		EffectConfigBuilder child = EffectConfig.builder();
		child.pitchPercent = 6.0;
		child.tempoPercent = 10.0;
		presets.put(VoiceEffect.CHILD, child.build());

		EffectConfigBuilder helium = EffectConfig.builder();
		helium.pitchPercent = 15.0;
		helium.echo = new EchoSettings(true, 2, 420.0f, 0.8f);
		presets.put(VoiceEffect.HELIUM, helium.build());

		EffectConfigBuilder monster = EffectConfig.builder();
		monster.pitchPercent = -8.0;
		monster.tempoPercent = -15.0;
		monster.simple = new SimpleEffectSettings(true, 4.0f);
		monster.tempo = new ModulationSettings(80.0f, 0.35f, true);
		monster.echo = new EchoSettings(true, 1, 1000.0f, 0.9f);
		monster.filter = FilterSettings.create(420.0f, 0.45f, 0.35f);
		presets.put(VoiceEffect.MONSTER, monster.build());

		EffectConfigBuilder robot = EffectConfig.builder();
		robot.pitchPercent = -3.0;
		robot.tempo = new ModulationSettings(60.0f, 0.8f, true);
		robot.filter = FilterSettings.create(10.0f, 0.7f, 0.4f);
		presets.put(VoiceEffect.ROBOT, robot.build());

		EffectConfigBuilder deep = EffectConfig.builder();
		deep.pitchPercent = -5.0;
		presets.put(VoiceEffect.DEEP, deep.build());

		EffectConfigBuilder fast = EffectConfig.builder();
		fast.tempoPercent = 40.0;
		fast.pitchPercent = 2.0;
		presets.put(VoiceEffect.FAST, fast.build());

		EffectConfigBuilder slow = EffectConfig.builder();
		slow.tempoPercent = -40.0;
		slow.pitchPercent = -2.0;
		presets.put(VoiceEffect.SLOW, slow.build());

		EffectConfigBuilder echo = EffectConfig.builder();
		echo.filter = FilterSettings.create(420.0f, 0.45f, 0.55f);
		presets.put(VoiceEffect.ECHO, echo.build());

		EffectConfigBuilder cave = EffectConfig.builder();
		cave.pitchPercent = -3.0;
		cave.tempoPercent = -10.0;
		cave.echo = new EchoSettings(true, 1, 1800.0f, 0.7f);
		cave.filter = FilterSettings.create(650.0f, 0.6f, 0.75f);
		presets.put(VoiceEffect.CAVE, cave.build());

		EffectConfigBuilder megaphone = EffectConfig.builder();
		megaphone.pitchPercent = 2.0;
		megaphone.tempoPercent = 5.0;
		megaphone.volumePercent = 12.0;
		megaphone.simple = new SimpleEffectSettings(true, 5.0f);
		megaphone.speed = new ModulationSettings(0.2f, 6.0f, true);
		megaphone.echo = new EchoSettings(true, 2, 1200.0f, 0.9f);
		megaphone.filter = FilterSettings.create(50.0f, 0.3f, 0.3f);
		presets.put(VoiceEffect.MEGAPHONE, megaphone.build());

		EffectConfigBuilder squirrel = EffectConfig.builder();
		squirrel.pitchPercent = 20.0;
		squirrel.tempoPercent = 45.0;
		squirrel.speed = new ModulationSettings(0.15f, 12.0f, true);
		squirrel.echo = new EchoSettings(true, 2, 420.0f, 0.8f);
		presets.put(VoiceEffect.SQUIRREL, squirrel.build());

		EffectConfigBuilder underwater = EffectConfig.builder();
		underwater.pitchPercent = -1.0;
		underwater.echo = new EchoSettings(true, 1, 1000.0f, 0.7f);
		underwater.speed = new ModulationSettings(0.3f, 4.0f, true);
		underwater.reverb = new ReverbSettings(10.0f, 5.0f, 1.5f, -0.6f, 0.6f, true);
		presets.put(VoiceEffect.UNDERWATER, underwater.build());

		EffectConfigBuilder telephone = EffectConfig.builder();
		telephone.echo = new EchoSettings(true, 3, 2000.0f, 1.2f);
		telephone.simple = new SimpleEffectSettings(true, 3.0f);
		presets.put(VoiceEffect.TELEPHONE, telephone.build());

		EffectConfigBuilder martian = EffectConfig.builder();
		martian.pitchPercent = 4.0;
		martian.tempo = new ModulationSettings(400.0f, 0.3f, true);
		martian.reverb = new ReverbSettings(4.0f, 3.0f, 1.0f, 0.5f, 0.4f, true);
		presets.put(VoiceEffect.MARTIAN, martian.build());

		EffectConfigBuilder villain = EffectConfig.builder();
		villain.pitchPercent = -11.0;
		villain.tempoPercent = -5.0;
		villain.simple = new SimpleEffectSettings(true, 3.0f);
		villain.echo = new EchoSettings(true, 3, 900.0f, 1.1f);
		presets.put(VoiceEffect.VILLAIN, villain.build());

		EffectConfigBuilder fan = EffectConfig.builder();
		fan.speed = new ModulationSettings(0.75f, 14.0f, true);
		presets.put(VoiceEffect.FAN, fan.build());

		EffectConfigBuilder zombie = EffectConfig.builder();
		zombie.pitchPercent = -10.0;
		zombie.tempoPercent = -30.0;
		zombie.simple = new SimpleEffectSettings(true, 2.0f);
		zombie.filter = FilterSettings.create(300.0f, 0.2f, 0.3f);
		presets.put(VoiceEffect.ZOMBIE, zombie.build());

		EffectConfigBuilder grandCanyon = EffectConfig.builder();
		grandCanyon.echo = new EchoSettings(true, 1, 1200.0f, 0.9f);
		grandCanyon.filter = FilterSettings.create(1200.0f, 0.6f, 0.5f);
		presets.put(VoiceEffect.GRAND_CANYON, grandCanyon.build());

		// REVERSE needs no settings; the map entry exists, but applyEffect handles REVERSE before
		// any preset lookup, so these values are never read.
		presets.put(VoiceEffect.REVERSE, EffectConfig.builder().build());
		PRESETS = Collections.unmodifiableMap(presets);
	}

	/**
	 * The source is rewound and its position moved on the REVERSE and processing paths, so callers
	 * should not rely on its position afterwards. channelCount also sizes every working array.
	 */
	public static MultiHolder applyEffect(ShortBuffer sourceBuffer, int sampleRate, int channelCount, VoiceEffect effect) {
		if (sourceBuffer == null) {
			return new MultiHolder(15, ShortBuffer.allocate(0), null);
		}
		// A view positioned at 0 and sliced spans the source from its start to its limit and
		// cannot be written through. The source's own position is left unchanged.
		if (effect == VoiceEffect.NONE) {
			ShortBuffer readBuffer = sourceBuffer.asReadOnlyBuffer();
			readBuffer.position(0);
			return new MultiHolder(15, readBuffer.slice(), null);
		}
		if (effect == VoiceEffect.REVERSE) {
			sourceBuffer.rewind();
			// A trailing partial frame is dropped so that every chunk holds whole frames. For
			// example, 10001 samples in stereo become 10000.
			int totalSamples = sourceBuffer.remaining();
			if (channelCount > 0) {
				totalSamples -= totalSamples % channelCount;
			}
			PcmOutputCollector collector = new PcmOutputCollector();
			short[] temp = new short[channelCount * 4096];
			try {
				int remainingSamples = totalSamples;
				// Walk the source backwards chunk by chunk and reverse the frame order inside each chunk
				while (remainingSamples > 0) {
					// Chunks are taken from the end of the source backwards. With 10000 stereo
					// samples and an 8192-sample array, the first chunk is 8192 samples from index
					// 1808, and the second is 1808 samples from index 0. Writing each reversed
					// chunk in that order reverses the whole clip frame by frame.
					int chunkSamples = Math.min(temp.length, remainingSamples);
					int startIndex = remainingSamples - chunkSamples;
					remainingSamples = startIndex;
					sourceBuffer.position(startIndex);
					sourceBuffer.get(temp, 0, chunkSamples);
					int frames = chunkSamples / channelCount;
					// Swaps frame i with frame frames-1-i and moves all channels of a frame
					// together, so channel order inside a frame is kept. With an odd frame count,
					// the middle frame stays put.
					for (int i = 0; i < frames / 2; i++) {
						int front = i * channelCount;
						int back = (frames - 1 - i) * channelCount;
						for (int channel = 0; channel < channelCount; channel++) {
							short tmp = temp[front + channel];
							temp[front + channel] = temp[back + channel];
							temp[back + channel] = tmp;
						}
					}
					collector.write(temp, chunkSamples);
				}
				return collector.finish();
			} catch (IOException e) {
				Log.e("VoiceEffectProcessor", "Failed to reverse audio", e);
				// The collector is released and not returned, so the caller gets the unreversed,
				// rewound source.
				collector.release();
				return new MultiHolder(15, sourceBuffer, null);
			}
		}
		sourceBuffer.rewind();
		PcmOutputCollector collector = new PcmOutputCollector();
		SoundTouchProcessor soundTouchProcessor = new SoundTouchProcessor();
		// The handle is created before the try block. The finally block destroys it on every exit,
		// including the early returns inside the drain loops.
		long handle = soundTouchProcessor.createInstance(sampleRate, channelCount);
		EffectConfig config = PRESETS.get(effect);
		if (config == null) {
			config = EffectConfig.builder().build();
		}
		try {
			soundTouchProcessor.setPitch(handle, config.pitchPercent);
			soundTouchProcessor.setTempo(handle, config.tempoPercent);
			soundTouchProcessor.setRate(handle, config.volumePercent);

			// Each setting object falls back to a shared default when the preset left it null. The
			// tempo fallback is ModulationSettings.FAST, not NONE, so presets without a tempo
			// setting still pass FAST's values to setRobot.
			FilterSettings filter = config.filter;
			if (filter == null) {
				filter = FilterSettings.DEFAULT;
			}
			SimpleEffectSettings simple = config.simple;
			if (simple == null) {
				simple = SimpleEffectSettings.DEFAULT;
			}
			ModulationSettings speed = config.speed;
			if (speed == null) {
				speed = ModulationSettings.NONE;
			}
			ModulationSettings tempo = config.tempo;
			if (tempo == null) {
				tempo = ModulationSettings.FAST;
			}
			EchoSettings echo = config.echo;
			if (echo == null) {
				echo = EchoSettings.DEFAULT;
			}
			ReverbSettings reverb = config.reverb;
			if (reverb == null) {
				reverb = ReverbSettings.DEFAULT;
			}

			// Settings reach the native calls by this wiring, not by name: filter feeds
			// setEchoParameters, simple feeds setDistortion, speed feeds setTremolo, and tempo
			// feeds setRobot with a fixed 0 argument. echo feeds setFilter and reverb feeds
			// setFlanger. volumePercent above goes to setRate.
			soundTouchProcessor.setEchoParameters(handle, filter.enabled, filter.low, filter.mid, filter.high);
			soundTouchProcessor.setDistortion(handle, simple.enabled, simple.level);
			soundTouchProcessor.setTremolo(handle, speed.enabled, speed.rate, speed.depth);
			soundTouchProcessor.setRobot(handle, tempo.enabled, tempo.rate, 0, tempo.depth);
			soundTouchProcessor.setFilter(handle, echo.enabled, echo.type, echo.frequency, echo.resonance);
			soundTouchProcessor.setFlanger(handle, reverb.enabled, reverb.delay, reverb.depth, reverb.rate, reverb.feedback, reverb.mix);

			short[] in = new short[channelCount * 4096];
			short[] out = new short[channelCount * 4096];
			sourceBuffer.position(0);
			// Each pass feeds up to one chunk, then calls receive until it returns 0 or less. That
			// collects all output available for that chunk before the next one is fed.
			while (sourceBuffer.hasRemaining()) {
				int read = Math.min(sourceBuffer.remaining(), in.length);
				sourceBuffer.get(in, 0, read);
				soundTouchProcessor.process(handle, in, read);
				int received;
				do {
					received = soundTouchProcessor.receive(handle, out, out.length);
					if (received > 0) {
						try {
							collector.write(out, received);
						} catch (IOException | OutOfMemoryError e) {
							Log.e("VoiceEffectProcessor", "Failed to buffer processed samples", e);
							// Failures while buffering, including OutOfMemoryError, abandon
							// processing and return the source. The finally block still destroys
							// the native instance.
							collector.release();
							return new MultiHolder(15, sourceBuffer, null);
						}
					}
				} while (received > 0);
			}
			// After the last input, flush makes the processor emit what it still holds, and this
			// loop drains it the same way. Without it, the tail of the clip would be lost.
			soundTouchProcessor.flush(handle);
			int flushReceived;
			do {
				flushReceived = soundTouchProcessor.receive(handle, out, out.length);
				if (flushReceived > 0) {
					try {
						collector.write(out, flushReceived);
					} catch (IOException | OutOfMemoryError e) {
						Log.e("VoiceEffectProcessor", "Failed to finalize processed samples", e);
						collector.release();
						return new MultiHolder(15, sourceBuffer, null);
					}
				}
			} while (flushReceived > 0);
		} finally {
			soundTouchProcessor.destroyInstance(handle);
		}
		try {
			return collector.finish();
		} catch (IOException e) {
			Log.e("VoiceEffectProcessor", "Failed to finalize collector", e);
			collector.release();
			return new MultiHolder(15, sourceBuffer, null);
		}
	}
}
