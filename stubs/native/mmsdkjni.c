/*
 * Stand-in for the native library mmsdkjni (the device security module behind
 * com.renlelio.wlan.ClientSDK). It only implements the methods the Java wrappers call, and does
 * no real cryptography: the "certificate" is a SID and a key made from the IMSI and the clock,
 * kept in the file mmsdk_cert inside the folder handed over by transmitInfoNative, so that
 * checkSecCertNative tells apart before and after saveSecCertNative. Built by the Maven build
 * with gcc into target/native.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <time.h>

static char cert_path[1024];
static char imsi[64];
static char key[64];

static int read_field(JNIEnv *env, jobject info, const char *getter, char *out, size_t size)
{
	jclass cls = (*env)->GetObjectClass(env, info);
	jmethodID mid = (*env)->GetMethodID(env, cls, getter, "()Ljava/lang/String;");
	jstring value = (jstring) (*env)->CallObjectMethod(env, info, mid);
	out[0] = 0;
	if (value == NULL)
		return 0;
	const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
	snprintf(out, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, value, chars);
	return out[0] != 0;
}

static void throw_sdk(JNIEnv *env, const char *msg)
{
	jclass cls = (*env)->FindClass(env, "com/renlelio/wlan/ClientSDKException");
	if (cls != NULL)
		(*env)->ThrowNew(env, cls, msg);
}

/* 0 set up, 1 no IMEI, 3 no folder for the certificate, 4 no IMSI */
JNIEXPORT jint JNICALL Java_com_renlelio_wlan_ClientSDK_transmitInfoNative(JNIEnv *env, jobject self, jobject info)
{
	char imei[64], dir[960];
	if (info == NULL || !read_field(env, info, "getStrImei", imei, sizeof imei))
		return 1;
	if (!read_field(env, info, "getFilePath", dir, sizeof dir))
		return 3;
	snprintf(cert_path, sizeof cert_path, "%s/mmsdk_cert", dir);
	return read_field(env, info, "getStrImsi", imsi, sizeof imsi) ? 0 : 4;
}

JNIEXPORT jint JNICALL Java_com_renlelio_wlan_ClientSDK_checkSecCertNative(JNIEnv *env, jobject self)
{
	char line[256];
	FILE *f = cert_path[0] ? fopen(cert_path, "r") : NULL;
	int found = 0;
	if (f != NULL) {
		found = fgets(line, sizeof line, f) != NULL;
		fclose(f);
	}
	return found ? 0 : 1;
}

JNIEXPORT jstring JNICALL Java_com_renlelio_wlan_ClientSDK_genSIDNative(JNIEnv *env, jobject self)
{
	char sid[96];
	if (!imsi[0])
		return NULL;
	snprintf(sid, sizeof sid, "%s%lx", imsi, (unsigned long) time(NULL));
	return (*env)->NewStringUTF(env, sid);
}

JNIEXPORT jint JNICALL Java_com_renlelio_wlan_ClientSDK_genPKIKeyNative(JNIEnv *env, jobject self)
{
	snprintf(key, sizeof key, "%08lx%08lx", (unsigned long) time(NULL), (unsigned long) clock());
	return 0;
}

JNIEXPORT jstring JNICALL Java_com_renlelio_wlan_ClientSDK_getPubKey(JNIEnv *env, jobject self)
{
	return key[0] ? (*env)->NewStringUTF(env, key) : NULL;
}

JNIEXPORT jint JNICALL Java_com_renlelio_wlan_ClientSDK_saveSecCertNative(JNIEnv *env, jobject self, jstring sn, jstring cert)
{
	FILE *f;
	const char *s, *c;
	if (!cert_path[0] || sn == NULL || cert == NULL || (f = fopen(cert_path, "w")) == NULL)
		return 1;
	s = (*env)->GetStringUTFChars(env, sn, NULL);
	c = (*env)->GetStringUTFChars(env, cert, NULL);
	fprintf(f, "%s\n%s\n", s, c);
	(*env)->ReleaseStringUTFChars(env, sn, s);
	(*env)->ReleaseStringUTFChars(env, cert, c);
	fclose(f);
	return 0;
}

/* "<sn>:<checksum of pwd and the saved certificate>" (a plain checksum, not a signature) */
JNIEXPORT jstring JNICALL Java_com_renlelio_wlan_ClientSDK_SIDSignNative(JNIEnv *env, jobject self, jstring pwd, jstring alg, jstring priv)
{
	char sn[256], cert[256], out[320];
	unsigned long sum = 5381;
	const char *p, *q;
	FILE *f = cert_path[0] ? fopen(cert_path, "r") : NULL;
	if (f == NULL || fgets(sn, sizeof sn, f) == NULL || fgets(cert, sizeof cert, f) == NULL) {
		if (f != NULL)
			fclose(f);
		throw_sdk(env, "no certificate");
		return NULL;
	}
	fclose(f);
	sn[strcspn(sn, "\n")] = 0;
	p = pwd != NULL ? (*env)->GetStringUTFChars(env, pwd, NULL) : "";
	for (q = p; *q; q++)
		sum = sum * 33 + (unsigned char) *q;
	for (q = cert; *q && *q != '\n'; q++)
		sum = sum * 33 + (unsigned char) *q;
	if (pwd != NULL)
		(*env)->ReleaseStringUTFChars(env, pwd, p);
	snprintf(out, sizeof out, "%s:%08lx", sn, sum & 0xffffffffUL);
	return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jint JNICALL Java_com_renlelio_wlan_ClientSDK_DestorySecCert(JNIEnv *env, jobject self, jstring sn)
{
	if (cert_path[0])
		remove(cert_path);
	return 0;
}
