/* Stand-in for the band vendor's native heart-rate library libWeCoachHeartrate (see README). */
#include <jni.h>
JNIEXPORT void JNICALL Java_com_eldevik_algorithm_Algorithm_heartInitAlg(JNIEnv *env, jclass cls) {}
