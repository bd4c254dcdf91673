/* Stand-in for the Cocos2d-x engine's native library (the game engine is not rebuilt), for running the app here.
 * It implements the app's native entries in com.pridetra.CommonActivity and logs each call, with what it received,
 * through android.util.Log under the tag "cocos2d-x". */
#include <jni.h>

static void logCall(JNIEnv *env, const char *name, jstring arg) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, string, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
    jmethodID concat = (*env)->GetMethodID(env, string, "concat", "(Ljava/lang/String;)Ljava/lang/String;");
    jobject text = (*env)->CallStaticObjectMethod(env, string, valueOf, arg);
    jobject message = (*env)->CallObjectMethod(env, (*env)->NewStringUTF(env, name), concat, text);
    (*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "cocos2d-x"), message);
}

JNIEXPORT void JNICALL Java_com_pridetra_CommonActivity_uploadUserHeadImage(JNIEnv *env, jclass cls, jstring userID) {
    logCall(env, "uploadUserHeadImage: ", userID);
}

JNIEXPORT void JNICALL Java_com_pridetra_CommonActivity_submitUserHead(JNIEnv *env, jclass cls, jstring uid) {
    logCall(env, "submitUserHead: ", uid);
}
