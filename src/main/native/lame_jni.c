/*
 * JNI glue of com.zalledex.ringtone.myrecorder.Lame over libmp3lame: one encoder at a time, as the
 * Java class's static methods imply.
 */
#include <jni.h>
#include <lame/lame.h>

static lame_global_flags *gf;

JNIEXPORT jint JNICALL Java_com_zalledex_ringtone_myrecorder_Lame_initEncoder(JNIEnv *env, jclass cls,
        jint channels, jint sampleRate, jint bitRate, jint mode, jfloat quality, jint vbrMode) {
    if (gf) lame_close(gf);
    gf = lame_init();
    if (!gf) return -1;
    lame_set_num_channels(gf, channels);
    lame_set_in_samplerate(gf, sampleRate);
    lame_set_out_samplerate(gf, sampleRate);
    lame_set_brate(gf, bitRate);
    lame_set_mode(gf, (MPEG_mode) mode);
    lame_set_quality(gf, (int) quality);
    lame_set_VBR(gf, (vbr_mode) vbrMode);
    if (vbrMode != vbr_off) lame_set_VBR_mean_bitrate_kbps(gf, bitRate);
    return lame_init_params(gf);
}

JNIEXPORT jint JNICALL Java_com_zalledex_ringtone_myrecorder_Lame_encode(JNIEnv *env, jclass cls,
        jshortArray left, jshortArray right, jint samples, jbyteArray mp3buf, jint size) {
    if (!gf) return -1;
    jshort *l = (*env)->GetShortArrayElements(env, left, NULL);
    jshort *r = (*env)->GetShortArrayElements(env, right, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int n = lame_encode_buffer(gf, l, r, samples, (unsigned char *) out, size);
    (*env)->ReleaseShortArrayElements(env, left, l, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, right, r, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    return n;
}

JNIEXPORT jint JNICALL Java_com_zalledex_ringtone_myrecorder_Lame_flushEncoder(JNIEnv *env, jclass cls,
        jbyteArray mp3buf, jint size) {
    if (!gf) return -1;
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int n = lame_encode_flush(gf, (unsigned char *) out, size);
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    return n;
}

JNIEXPORT jint JNICALL Java_com_zalledex_ringtone_myrecorder_Lame_closeEncoder(JNIEnv *env, jclass cls) {
    int r = gf ? lame_close(gf) : 0;
    gf = NULL;
    return r;
}
