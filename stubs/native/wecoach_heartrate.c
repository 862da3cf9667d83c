/* Stand-in for the band vendor's native heart-rate library libWeCoachHeartrate (see README).
 * It decodes the frames of the band stand-in (stubs/java/band/WeCoachBand.java) as the app
 * assembles them: 29 values, 0xAA 0x55, the 15 cached read-data bytes, the 10 heart bytes, 0x88 0x88.
 *   read-data (frame 2..16):  0-3 band clock in ms, 4-5 step counter, 12-13 battery (big-endian)
 *   heart     (frame 17..26): 0 beat counter, 1-2 interval of the latest beat in ms, 3 skin contact
 * The *2 functions decode the same frames with a state of their own.
 * Heart rate: 60000 / mean of the last 8 beat intervals (0 until 2 are known or without contact).
 * Cadence: steps per minute over the last 10 s of band clock (0 until 2 s are known).
 * A band clock that goes back or jumps by more than 5 s starts the state afresh. */
#include <jni.h>
#include <string.h>

#define BEATS 8
#define SAMPLES 64
#define WINDOW_MS 10000u
#define MIN_SPAN_MS 2000u
#define GAP_MS 5000u

struct alg {
    unsigned int t[SAMPLES];
    unsigned int steps[SAMPLES];
    int first, count;
    float rr[BEATS];
    int rr_next, rr_count;
    int seen_beat; /* beat counter + 1 of the latest beat taken, 0 before any */
    float heart_rate, cadence;
};

static struct alg algs[2];

static void init(struct alg *a) {
    memset(a, 0, sizeof *a);
}

static int translate(struct alg *a, JNIEnv *env, jintArray data) {
    jint f[29];
    int i;
    if (data == NULL || (*env)->GetArrayLength(env, data) < 29) {
        return -1;
    }
    (*env)->GetIntArrayRegion(env, data, 0, 29, f);
    for (i = 0; i < 29; i++) {
        f[i] &= 0xFF;
    }
    if (f[0] != 0xAA || f[1] != 0x55 || f[27] != 0x88 || f[28] != 0x88) {
        return -1;
    }
    unsigned int t = ((unsigned int) f[2] << 24) | (f[3] << 16) | (f[4] << 8) | f[5];
    unsigned int steps = (f[6] << 8) | f[7];
    int beat = f[17];
    float rr = (f[18] << 8) | f[19];
    int contact = f[20];

    if (a->count > 0) {
        unsigned int last = a->t[(a->first + a->count - 1) % SAMPLES];
        if (t < last || t - last > GAP_MS) {
            init(a);
        }
    }
    if (a->count == 0 || t != a->t[(a->first + a->count - 1) % SAMPLES]) {
        if (a->count == SAMPLES) {
            a->first = (a->first + 1) % SAMPLES;
            a->count--;
        }
        a->t[(a->first + a->count) % SAMPLES] = t;
        a->steps[(a->first + a->count) % SAMPLES] = steps;
        a->count++;
    }
    while (a->count > 1 && t - a->t[a->first] > WINDOW_MS) {
        a->first = (a->first + 1) % SAMPLES;
        a->count--;
    }
    unsigned int span = t - a->t[a->first];
    unsigned int walked = (steps - a->steps[a->first]) & 0xFFFF;
    a->cadence = span >= MIN_SPAN_MS ? walked * 60000.0f / span : 0;

    if (!contact) {
        a->rr_count = 0;
        a->rr_next = 0;
        a->seen_beat = 0;
    } else if (beat + 1 != a->seen_beat) {
        a->seen_beat = beat + 1;
        if (rr >= 250 && rr <= 2000) {
            a->rr[a->rr_next] = rr;
            a->rr_next = (a->rr_next + 1) % BEATS;
            if (a->rr_count < BEATS) {
                a->rr_count++;
            }
        }
    }
    if (a->rr_count >= 2) {
        float sum = 0;
        for (i = 0; i < a->rr_count; i++) {
            sum += a->rr[i];
        }
        a->heart_rate = 60000.0f * a->rr_count / sum;
    } else {
        a->heart_rate = 0;
    }
    return 0;
}

JNIEXPORT void JNICALL Java_com_eldevik_algorithm_Algorithm_heartInitAlg(JNIEnv *env, jclass cls) {
    init(&algs[0]);
}

JNIEXPORT jint JNICALL Java_com_eldevik_algorithm_Algorithm_heartTranslate(JNIEnv *env, jclass cls, jintArray data) {
    return translate(&algs[0], env, data);
}

JNIEXPORT jfloat JNICALL Java_com_eldevik_algorithm_Algorithm_heartGetHeartRateOutput(JNIEnv *env, jclass cls) {
    return algs[0].heart_rate;
}

JNIEXPORT jfloat JNICALL Java_com_eldevik_algorithm_Algorithm_heartGetCadanceOutput(JNIEnv *env, jclass cls) {
    return algs[0].cadence;
}

JNIEXPORT void JNICALL Java_com_eldevik_algorithm_Algorithm_heartInitAlg2(JNIEnv *env, jclass cls) {
    init(&algs[1]);
}

JNIEXPORT jint JNICALL Java_com_eldevik_algorithm_Algorithm_heartTranslate2(JNIEnv *env, jclass cls, jintArray data) {
    return translate(&algs[1], env, data);
}

JNIEXPORT jfloat JNICALL Java_com_eldevik_algorithm_Algorithm_heartGetHeartRateOutput2(JNIEnv *env, jclass cls) {
    return algs[1].heart_rate;
}

JNIEXPORT jfloat JNICALL Java_com_eldevik_algorithm_Algorithm_heartGetCadanceOutput2(JNIEnv *env, jclass cls) {
    return algs[1].cadence;
}
