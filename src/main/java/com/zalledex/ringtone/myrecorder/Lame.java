/*
 * Static bindings to a native MP3 encoder that carry no handle, so encoder state lives on the
 * native side. A failed library load throws when the class initializes.
 */
package com.zalledex.ringtone.myrecorder;

/**
 * MP3 encoding through the native libmp3lame library.
 */
public abstract class Lame {

	static {
		System.loadLibrary("lame");
	}

	/* initialize encoder */
	public static native int initEncoder(int numChannels, int sampleRate, int bitRate, int mode, float quality, int vbrmode);

	public static native int encode(short[] buffer_l, short[] buffer_r, int samples, byte[] mp3buf, int mp3buf_size);

	public static native int flushEncoder(byte[] mp3buf, int size);

	public static native int closeEncoder();


}
