/*
 * A plain stand-in of the camera SDK's native library libPEMSDK, which dorvaza.pem.sdk.PEMSDK
 * loads. It answers each native method of PEMSDK and makes the up-calls the Java side waits for:
 * a login with user/password admin/admin to a non-empty address succeeds and sets mLogId; a play
 * returns at once and, as a decoder thread would, a thread of its own reports the picture size a
 * moment later, then hands over a few RGB_565 frames. There is no network and no decoder: the
 * frames are plain colour fields. The calls the app never makes (records, file play, the
 * configuration) just succeed.
 */
#include <jni.h>
#include <stdarg.h>
#include <string.h>
#include <stdlib.h>
#include <pthread.h>
#include <unistd.h>

#define FRAME_W 320
#define FRAME_H 240
#define FRAMES 3
#define ERR_WRONG_USER (-101) /* ErrorMessages: 用户名或密码不对 */

static jint totalBytes; /* bytes handed over since the last play started */
static jint speedBytes; /* bytes handed over since the last net speed query (polled once a second) */

static void upcall(JNIEnv *env, jobject self, const char *name, const char *sig, ...)
{
	va_list args;
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), name, sig);
	va_start(args, sig);
	(*env)->CallVoidMethodV(env, self, m, args);
	va_end(args);
}

static void giveBytes(JNIEnv *env, jobject self, const char *name, const char *data, jsize len)
{
	jbyteArray a = (*env)->NewByteArray(env, len);
	(*env)->SetByteArrayRegion(env, a, 0, len, (const jbyte *) data);
	upcall(env, self, name, "([B)V", a);
	(*env)->DeleteLocalRef(env, a);
}

/* onRectUpdate, then FRAMES frames of FRAME_W*FRAME_H*2 bytes, each one colour (red, green, blue). */
static void stream(JNIEnv *env, jobject self)
{
	static const unsigned short colours[] = { 0xF800, 0x07E0, 0x001F };
	jsize len = FRAME_W * FRAME_H * 2;
	unsigned short *frame = malloc(len);
	int i, p;
	totalBytes = 0;
	upcall(env, self, "onRectUpdate", "(II)V", FRAME_W, FRAME_H);
	for (i = 0; i < FRAMES && !(*env)->ExceptionCheck(env); i++) {
		for (p = 0; p < FRAME_W * FRAME_H; p++)
			frame[p] = colours[i % 3];
		giveBytes(env, self, "onFrameUpdate", (const char *) frame, len);
		totalBytes += len;
		speedBytes += len;
	}
	free(frame);
}

static JavaVM *vm;

/* The stream thread: it starts once the connection is up (100 ms), then streams and ends. */
static void *streamThread(void *self)
{
	JNIEnv *env;
	usleep(100000);
	(*vm)->AttachCurrentThread(vm, (void **) &env, NULL);
	stream(env, (jobject) self);
	if ((*env)->ExceptionCheck(env))
		(*env)->ExceptionDescribe(env);
	(*env)->DeleteGlobalRef(env, (jobject) self);
	(*vm)->DetachCurrentThread(vm);
	return NULL;
}

static jint startStream(JNIEnv *env, jobject self)
{
	pthread_t t;
	(*env)->GetJavaVM(env, &vm);
	pthread_create(&t, NULL, streamThread, (*env)->NewGlobalRef(env, self));
	pthread_detach(t);
	return 0;
}

#define NATIVE(name) JNIEXPORT jint JNICALL Java_dorvaza_pem_sdk_PEMSDK_##name

NATIVE(tcsInit)(JNIEnv *env, jobject self) { return 0; }

NATIVE(tcsLogin)(JNIEnv *env, jobject self, jstring ip, jshort port, jstring user, jstring pwd)
{
	const char *i = (*env)->GetStringUTFChars(env, ip, NULL);
	const char *u = (*env)->GetStringUTFChars(env, user, NULL);
	const char *w = (*env)->GetStringUTFChars(env, pwd, NULL);
	jint ret = *i && !strcmp(u, "admin") && !strcmp(w, "admin") ? 0 : ERR_WRONG_USER;
	if (ret == 0)
		(*env)->SetLongField(env, self, (*env)->GetFieldID(env,
				(*env)->GetObjectClass(env, self), "mLogId", "J"), 1);
	(*env)->ReleaseStringUTFChars(env, ip, i);
	(*env)->ReleaseStringUTFChars(env, user, u);
	(*env)->ReleaseStringUTFChars(env, pwd, w);
	return ret;
}

NATIVE(tcsPlay)(JNIEnv *env, jobject self, jbyteArray dev, jbyteArray chan, jobject audio) { return startStream(env, self); }
NATIVE(tcsPlayRecord)(JNIEnv *env, jobject self, jbyteArray dev, jbyteArray chan, jbyteArray rec) { return 0; }
NATIVE(tcsPTZCtorl)(JNIEnv *env, jobject self, jint cmd, jint param) { return 0; }
NATIVE(tcsStop)(JNIEnv *env, jobject self) { return 0; }
NATIVE(tcsLogout)(JNIEnv *env, jobject self) { return 0; }
NATIVE(tcsQuit)(JNIEnv *env, jobject self) { return 0; }
NATIVE(tcsPlayFile)(JNIEnv *env, jobject self, jstring file, jobject audio) { return 0; }
NATIVE(tcspStopPlayFile)(JNIEnv *env, jobject self) { return 0; }
NATIVE(tcsRecordStop)(JNIEnv *env, jobject self) { return 0; }
NATIVE(tcsSetStreamBuf)(JNIEnv *env, jobject self, jint ms) { return 0; }
NATIVE(tcsGetTotalBytes)(JNIEnv *env, jobject self) { return totalBytes; }
NATIVE(tcsRecordStart)(JNIEnv *env, jobject self, jstring name) { return 0; }
NATIVE(tcsEnumRecord)(JNIEnv *env, jobject self, jbyteArray dev, jbyteArray chan, jbyteArray from, jbyteArray to) { return 0; }
NATIVE(tcsGetCfg)(JNIEnv *env, jobject self) { return 0; }

NATIVE(tcsGetLastNetSpeed)(JNIEnv *env, jobject self)
{
	jint speed = speedBytes;
	speedBytes = 0;
	return speed;
}
