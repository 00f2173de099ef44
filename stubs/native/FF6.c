/*
 * Stand-in for the native game engine libFF6 (the engine is not to be had here): only FF6's two
 * native methods. The engine leaves the back key to the activity, and prints each dialog type it
 * is told, so that a run shows it.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jboolean JNICALL
Java_com_valvirio_android_1googleplay_FFVI_FF6_checkBackKeyEvent(JNIEnv *env, jclass clazz)
{
	return JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_com_valvirio_android_1googleplay_FFVI_FF6_setDialogType(JNIEnv *env, jclass clazz, jint type)
{
	printf("engine: dialog type %d\n", (int) type);
	fflush(stdout);
}
