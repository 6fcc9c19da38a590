/*
 * Stand-in for the native media libraries of the streaming SDK (libijkffmpeg, libopenh264,
 * librtmpout, libffmpegndk), which are not available as sources. It implements every native
 * method of com.telmebex.streamer.FfmpegNdk with the plain part only: packets handed in are
 * counted in an in-memory queue that deque() drains as "sent", frames are copied instead of
 * scaled or encoded, no network connection is made, and every call answers the success value
 * the Java side checks (0 from startStreaming/initH264Encoder/testVideo, true from writeHeaders,
 * a positive length from the frame scalers, {used,total} buffer pairs with total > 0).
 *
 * Build libffmpegndk.so from this file as is; build the other three names with
 * -DFFMPEGNDK_EMPTY_LIB, which leaves them without symbols (they only have to load).
 */
#ifndef FFMPEGNDK_EMPTY_LIB

#include <jni.h>
#include <pthread.h>
#include <string.h>

#define FN(name) Java_com_telmebex_streamer_FfmpegNdk_##name
#define QUEUE_CAPACITY 1024
#define BUFFER_TOTAL 50

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int queue_video[QUEUE_CAPACITY];   /* 1 video, 0 audio, per pending packet */
static jlong queue_size_bytes[QUEUE_CAPACITY];
static int queue_head = 0;
static int queue_count = 0;
static int pending_video = 0;
static int pending_audio = 0;
static jlong pending_bytes = 0;
static jlong sent_bytes = 0;
static int connected = 0;
static int frame_counter = 0;

static void queue_clear(void) {
    queue_head = 0;
    queue_count = 0;
    pending_video = 0;
    pending_audio = 0;
    pending_bytes = 0;
}

static void queue_push(int is_video, jint size) {
    pthread_mutex_lock(&lock);
    if (queue_count < QUEUE_CAPACITY) {
        int tail = (queue_head + queue_count) % QUEUE_CAPACITY;
        queue_video[tail] = is_video ? 1 : 0;
        queue_size_bytes[tail] = size;
        queue_count++;
        if (is_video) pending_video++; else pending_audio++;
        pending_bytes += size;
    }
    pthread_mutex_unlock(&lock);
}

static jint copy_frame(JNIEnv *env, jbyteArray in, jbyteArray out) {
    jsize in_len = (*env)->GetArrayLength(env, in);
    jsize out_len = (*env)->GetArrayLength(env, out);
    jsize n = in_len < out_len ? in_len : out_len;
    jbyte *src = (*env)->GetByteArrayElements(env, in, NULL);
    (*env)->SetByteArrayRegion(env, out, 0, n, src);
    (*env)->ReleaseByteArrayElements(env, in, src, JNI_ABORT);
    return n;
}

JNIEXPORT void JNICALL FN(init)(JNIEnv *env, jclass cls, jint bitrate, jint fps) {
    pthread_mutex_lock(&lock);
    queue_clear();
    sent_bytes = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL FN(initH264Encoder)(JNIEnv *env, jclass cls, jint w, jint h, jint br, jint fps, jint gop) {
    return 0;
}

JNIEXPORT jint JNICALL FN(startStreaming)(JNIEnv *env, jclass cls, jstring url, jint timeout) {
    pthread_mutex_lock(&lock);
    connected = 1;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jboolean JNICALL FN(writeHeaders)(JNIEnv *env, jclass cls, jint a, jint b, jint c, jint d) {
    return JNI_TRUE;
}

JNIEXPORT void JNICALL FN(setAudioProbeData)(JNIEnv *env, jclass cls, jobject csd, jint size, jint rate, jint channels) {
}

JNIEXPORT void JNICALL FN(setVideoProbeData)(JNIEnv *env, jclass cls, jobject csd, jint size, jint w, jint h, jint fps, jint br) {
}

JNIEXPORT void JNICALL FN(setVideoProbeDataRawBuffer)(JNIEnv *env, jclass cls, jbyteArray csd, jint size, jint w, jint h, jint fps, jint br) {
}

JNIEXPORT void JNICALL FN(enqueuePacket)(JNIEnv *env, jclass cls, jobject packet, jint size, jint key, jint is_video, jlong ts) {
    queue_push(is_video, size);
}

JNIEXPORT void JNICALL FN(enqueuePacketRawBuffer)(JNIEnv *env, jclass cls, jbyteArray packet, jint size, jint key, jint is_video, jlong ts) {
    queue_push(is_video, size);
}

/* 1 = a video packet was sent, 2 = an audio packet was sent, 0 = nothing queued. */
JNIEXPORT jint JNICALL FN(deque)(JNIEnv *env, jclass cls) {
    jint result = 0;
    pthread_mutex_lock(&lock);
    if (queue_count > 0) {
        int is_video = queue_video[queue_head];
        jlong size = queue_size_bytes[queue_head];
        queue_head = (queue_head + 1) % QUEUE_CAPACITY;
        queue_count--;
        if (is_video) pending_video--; else pending_audio--;
        pending_bytes -= size;
        sent_bytes += size;
        result = is_video ? 1 : 2;
    }
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jdouble JNICALL FN(getSendRate)(JNIEnv *env, jclass cls) {
    return 0.0;
}

/* 0 is the steady "link fine" status RtmpStreamer.onLinkEvent expects; -1 (NONE) before start. */
JNIEXPORT jint JNICALL FN(getConnectStatus)(JNIEnv *env, jclass cls) {
    return connected ? 0 : -1;
}

static jintArray buffer_use(JNIEnv *env, int used) {
    jint values[2];
    jintArray arr = (*env)->NewIntArray(env, 2);
    values[0] = used > BUFFER_TOTAL ? BUFFER_TOTAL : used;
    values[1] = BUFFER_TOTAL;
    (*env)->SetIntArrayRegion(env, arr, 0, 2, values);
    return arr;
}

JNIEXPORT jintArray JNICALL FN(getAudioBufferUse)(JNIEnv *env, jclass cls) {
    return buffer_use(env, pending_audio);
}

JNIEXPORT jintArray JNICALL FN(getVideoBufferUse)(JNIEnv *env, jclass cls) {
    return buffer_use(env, pending_video);
}

JNIEXPORT jint JNICALL FN(queueSize)(JNIEnv *env, jclass cls) {
    return queue_count;
}

JNIEXPORT jboolean JNICALL FN(haveDataPackets)(JNIEnv *env, jclass cls) {
    return queue_count > 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL FN(releaseData)(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    queue_clear();
    connected = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL FN(updateVideoBitrate)(JNIEnv *env, jclass cls, jint bitrate, jint fps) {
    return 0;
}

/* No encoder, so no SPS/PPS header: length 0. */
JNIEXPORT jint JNICALL FN(getSPSandPPS)(JNIEnv *env, jclass cls, jbyteArray out) {
    return 0;
}

JNIEXPORT jint JNICALL FN(incTimeout)(JNIEnv *env, jclass cls, jint seconds) {
    return 0;
}

JNIEXPORT jlong JNICALL FN(needSendBytes)(JNIEnv *env, jclass cls) {
    return pending_bytes;
}

JNIEXPORT jlong JNICALL FN(sentSize)(JNIEnv *env, jclass cls) {
    return sent_bytes;
}

JNIEXPORT jlong JNICALL FN(getAVPtsDelta)(JNIEnv *env, jclass cls) {
    return 0;
}

JNIEXPORT void JNICALL FN(flushPacketQueue)(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    queue_clear();
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL FN(readFrameCounter)(JNIEnv *env, jclass cls) {
    return frame_counter;
}

JNIEXPORT void JNICALL FN(incFrameCounter)(JNIEnv *env, jclass cls) {
    frame_counter++;
}

JNIEXPORT void JNICALL FN(changeDropLimit)(JNIEnv *env, jclass cls, jint limit) {
}

/* Copies the frame into outFrame and answers the copied length (> 0 means success). */
JNIEXPORT jint JNICALL FN(scaleAndRotateFrame)(JNIEnv *env, jclass cls, jbyteArray in, jint in_w, jint in_h,
        jint rotation, jbyteArray out, jint out_w, jint out_h, jint out_stride, jint is_yuv, jlong ts) {
    return copy_frame(env, in, out);
}

JNIEXPORT jint JNICALL FN(scaleAndRotateFrameOnly)(JNIEnv *env, jclass cls, jbyteArray in, jint in_w, jint in_h,
        jint rotation, jbyteArray out, jint out_w, jint out_h, jint out_stride, jint is_yuv) {
    return copy_frame(env, in, out);
}

JNIEXPORT jint JNICALL FN(testVideo)(JNIEnv *env, jclass cls, jint frames) {
    return 0;
}

JNIEXPORT jint JNICALL FN(getTestFrame)(JNIEnv *env, jclass cls, jbyteArray out, jint offset) {
    return 0;
}

JNIEXPORT jint JNICALL FN(getTestU)(JNIEnv *env, jclass cls, jint offset) {
    return 0;
}

JNIEXPORT jint JNICALL FN(getTestV)(JNIEnv *env, jclass cls, jint offset) {
    return 0;
}

JNIEXPORT void JNICALL FN(enqueueTestPacket)(JNIEnv *env, jclass cls, jobject packet, jint size, jint key, jint is_video) {
}

JNIEXPORT jint JNICALL FN(cleanupAfterTest)(JNIEnv *env, jclass cls, jint queue_size) {
    return 0;
}

#else
/* empty stand-in library: it only has to load */
typedef int ffmpegndk_empty_library;
#endif
