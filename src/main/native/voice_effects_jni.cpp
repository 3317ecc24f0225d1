/*
 * JNI glue of com.zalledex.ringtone.voicechanger.SoundTouchProcessor: a SoundTouch instance (pitch,
 * tempo, rate) followed by the app's own effect stages on its output, in this order: biquad filter,
 * distortion, robot (ring modulation), tremolo, flanger, echo. Samples cross the boundary as
 * interleaved 16-bit values; counts are in samples (all channels), as the Java callers pass them.
 */
#include <jni.h>
#include <soundtouch/SoundTouch.h>

#include <cmath>
#include <vector>

namespace {

const float kPi = 3.14159265358979f;

struct Biquad {
    float b0 = 1, b1 = 0, b2 = 0, a1 = 0, a2 = 0;
    std::vector<float> x1, x2, y1, y2;
};

struct Processor {
    soundtouch::SoundTouch st;
    int rate;
    int channels;
    long frame = 0;

    bool echoOn = false;
    float echoDecay = 0, echoMix = 0;
    std::vector<float> echoBuf;
    size_t echoPos = 0;

    bool distOn = false;
    float drive = 1;

    bool tremOn = false;
    float tremDepth = 0, tremHz = 0;

    bool robotOn = false;
    float robotHz = 0, robotMix = 0;
    int robotWave = 0;

    bool filterOn = false;
    Biquad filter;

    bool flangerOn = false;
    float flDelay = 0, flDepth = 0, flRate = 0, flFeedback = 0, flMix = 0;
    std::vector<float> flBuf;
    size_t flPos = 0;

    std::vector<float> in, out;

    Processor(int r, int c) : rate(r), channels(c) {
        st.setSampleRate(r);
        st.setChannels(c);
        filter.x1.assign(c, 0); filter.x2.assign(c, 0); filter.y1.assign(c, 0); filter.y2.assign(c, 0);
    }

    /* the app's stages, on one interleaved frame */
    void effects(float *f) {
        float t = (float) frame / rate;
        for (int c = 0; c < channels; c++) {
            float s = f[c];
            if (filterOn) {
                Biquad &q = filter;
                float y = q.b0 * s + q.b1 * q.x1[c] + q.b2 * q.x2[c] - q.a1 * q.y1[c] - q.a2 * q.y2[c];
                q.x2[c] = q.x1[c]; q.x1[c] = s; q.y2[c] = q.y1[c]; q.y1[c] = y;
                s = y;
            }
            if (distOn) s = std::tanh(s * drive) / std::tanh(drive > 0 ? drive : 1);
            if (robotOn) {
                float carrier = robotWave == 1 ? (std::sin(2 * kPi * robotHz * t) >= 0 ? 1.f : -1.f) : std::sin(2 * kPi * robotHz * t);
                s = s * (1 - robotMix) + s * carrier * robotMix;
            }
            if (tremOn) s *= 1 - tremDepth * 0.5f * (1 + std::sin(2 * kPi * tremHz * t));
            if (flangerOn && !flBuf.empty()) {
                size_t len = flBuf.size() / channels;
                float d = (flDelay + flDepth * 0.5f * (1 + std::sin(2 * kPi * flRate * t))) * rate / 1000.f;
                size_t back = (size_t) d;
                if (back >= len) back = len - 1;
                float delayed = flBuf[((flPos + len - back) % len) * channels + c];
                flBuf[flPos * channels + c] = s + delayed * flFeedback;
                s = s * (1 - flMix) + delayed * flMix;
            }
            if (echoOn && !echoBuf.empty()) {
                float delayed = echoBuf[echoPos * channels + c];
                echoBuf[echoPos * channels + c] = s + delayed * echoDecay;
                s = s + delayed * echoMix;
            }
            f[c] = s;
        }
        if (flangerOn && !flBuf.empty()) flPos = (flPos + 1) % (flBuf.size() / channels);
        if (echoOn && !echoBuf.empty()) echoPos = (echoPos + 1) % (echoBuf.size() / channels);
        frame++;
    }
};

Processor *get(jlong h) { return reinterpret_cast<Processor *>(h); }

}  // namespace

extern "C" {

#define FN(name) Java_com_zalledex_ringtone_voicechanger_SoundTouchProcessor_##name

JNIEXPORT jlong JNICALL FN(createInstance)(JNIEnv *, jobject, jint rate, jint channels) {
    if (rate <= 0 || channels <= 0) return 0;
    return reinterpret_cast<jlong>(new Processor(rate, channels));
}

JNIEXPORT void JNICALL FN(destroyInstance)(JNIEnv *, jobject, jlong h) { delete get(h); }

JNIEXPORT void JNICALL FN(setPitch)(JNIEnv *, jobject, jlong h, jdouble semitones) { get(h)->st.setPitchSemiTones((double) semitones); }

JNIEXPORT void JNICALL FN(setTempo)(JNIEnv *, jobject, jlong h, jdouble percent) { get(h)->st.setTempoChange((double) percent); }

JNIEXPORT void JNICALL FN(setRate)(JNIEnv *, jobject, jlong h, jdouble percent) { get(h)->st.setRateChange((double) percent); }

JNIEXPORT void JNICALL FN(setEchoParameters)(JNIEnv *, jobject, jlong h, jboolean on, jfloat delayMs, jfloat decay, jfloat mix) {
    Processor *p = get(h);
    p->echoOn = on && delayMs > 0;
    p->echoDecay = decay;
    p->echoMix = mix;
    size_t frames = p->echoOn ? (size_t) (delayMs * p->rate / 1000.f) + 1 : 0;
    p->echoBuf.assign(frames * p->channels, 0.f);
    p->echoPos = 0;
}

JNIEXPORT void JNICALL FN(setDistortion)(JNIEnv *, jobject, jlong h, jboolean on, jfloat drive) {
    get(h)->distOn = on;
    get(h)->drive = drive > 0 ? drive : 1;
}

JNIEXPORT void JNICALL FN(setTremolo)(JNIEnv *, jobject, jlong h, jboolean on, jfloat depth, jfloat hz) {
    get(h)->tremOn = on;
    get(h)->tremDepth = depth;
    get(h)->tremHz = hz;
}

JNIEXPORT void JNICALL FN(setRobot)(JNIEnv *, jobject, jlong h, jboolean on, jfloat hz, jint wave, jfloat mix) {
    get(h)->robotOn = on;
    get(h)->robotHz = hz;
    get(h)->robotWave = wave;
    get(h)->robotMix = mix;
}

/* RBJ biquad: 1 low pass, 2 high pass, 3 band pass */
JNIEXPORT void JNICALL FN(setFilter)(JNIEnv *, jobject, jlong h, jboolean on, jint type, jfloat cutoff, jfloat q) {
    Processor *p = get(h);
    p->filterOn = on && cutoff > 0 && cutoff < p->rate / 2.f;
    if (!p->filterOn) return;
    float w = 2 * kPi * cutoff / p->rate, cw = std::cos(w), alpha = std::sin(w) / (2 * (q > 0 ? q : 0.707f));
    float b0, b1, b2, a0 = 1 + alpha, a1 = -2 * cw, a2 = 1 - alpha;
    if (type == 2) { b0 = (1 + cw) / 2; b1 = -(1 + cw); b2 = (1 + cw) / 2; }
    else if (type == 3) { b0 = alpha; b1 = 0; b2 = -alpha; }
    else { b0 = (1 - cw) / 2; b1 = 1 - cw; b2 = (1 - cw) / 2; }
    Biquad &f = p->filter;
    f.b0 = b0 / a0; f.b1 = b1 / a0; f.b2 = b2 / a0; f.a1 = a1 / a0; f.a2 = a2 / a0;
}

JNIEXPORT void JNICALL FN(setFlanger)(JNIEnv *, jobject, jlong h, jboolean on, jfloat delayMs, jfloat depthMs, jfloat hz, jfloat feedback, jfloat mix) {
    Processor *p = get(h);
    p->flangerOn = on;
    p->flDelay = delayMs; p->flDepth = depthMs; p->flRate = hz; p->flFeedback = feedback; p->flMix = mix;
    size_t frames = on ? (size_t) ((delayMs + depthMs) * p->rate / 1000.f) + 2 : 0;
    p->flBuf.assign(frames * p->channels, 0.f);
    p->flPos = 0;
}

JNIEXPORT void JNICALL FN(process)(JNIEnv *env, jobject, jlong h, jshortArray samples, jint count) {
    Processor *p = get(h);
    int frames = count / p->channels;
    if (frames <= 0) return;
    p->in.resize((size_t) frames * p->channels);
    jshort *s = env->GetShortArrayElements(samples, nullptr);
    for (int i = 0; i < frames * p->channels; i++) p->in[i] = s[i] / 32768.f;
    env->ReleaseShortArrayElements(samples, s, JNI_ABORT);
    p->st.putSamples(p->in.data(), frames);
}

JNIEXPORT jint JNICALL FN(receive)(JNIEnv *env, jobject, jlong h, jshortArray out, jint max) {
    Processor *p = get(h);
    int frames = max / p->channels;
    if (frames <= 0) return 0;
    p->out.resize((size_t) frames * p->channels);
    int got = (int) p->st.receiveSamples(p->out.data(), frames);
    if (got <= 0) return 0;
    jshort *o = env->GetShortArrayElements(out, nullptr);
    for (int i = 0; i < got; i++) {
        float *f = &p->out[(size_t) i * p->channels];
        p->effects(f);
        for (int c = 0; c < p->channels; c++) {
            float v = f[c] * 32767.f;
            o[i * p->channels + c] = (jshort) (v > 32767.f ? 32767 : v < -32768.f ? -32768 : v);
        }
    }
    env->ReleaseShortArrayElements(out, o, 0);
    return got * p->channels;
}

JNIEXPORT void JNICALL FN(flush)(JNIEnv *, jobject, jlong h) { get(h)->st.flush(); }

}
