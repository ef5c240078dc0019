/*
 * Stand-in for the Unity engine's native libraries (libmain, libunity) and its patcher (libburstlink),
 * which are not rebuilt here. The build compiles this file three times with gcc; only libburstlink
 * (-DBURSTLINK) implements BurstLink's two JNI functions: init keeps the patch version it was given,
 * getPatchVer returns the one kept (0 before init).
 */
#include <jni.h>

#ifdef BURSTLINK
static jint patch_version = 0;

JNIEXPORT void JNICALL Java_com_io_link_BurstLink_init(JNIEnv *env, jclass cls, jstring path, jstring cache_path, jint patch)
{
    patch_version = patch;
}

JNIEXPORT jint JNICALL Java_com_io_link_BurstLink_getPatchVer(JNIEnv *env, jclass cls)
{
    return patch_version;
}
#endif
