/*
 * Stand-in for the native body tracker library "tracker" (not served; no body detector can be
 * had): it finds the bright region of the picture's Y plane and returns its box as
 * left, top, right, bottom, or an empty array when there is none.
 */
#include <jni.h>

#define BRIGHT 200

/* Box of the pixels at or above BRIGHT in a width x height Y plane; 0 when there are none. */
static int bright_box(const unsigned char *y, int width, int height, int box[4])
{
    int left = width, top = height, right = -1, bottom = -1;
    for (int row = 0; row < height; row++) {
        for (int col = 0; col < width; col++) {
            if (y[row * width + col] >= BRIGHT) {
                if (col < left) left = col;
                if (col > right) right = col;
                if (row < top) top = row;
                if (row > bottom) bottom = row;
            }
        }
    }
    if (right < 0) return 0;
    box[0] = left; box[1] = top; box[2] = right + 1; box[3] = bottom + 1;
    return 1;
}

static jintArray track(JNIEnv *env, jbyteArray yuv, int width, int height, int out_width, int out_height, int flip)
{
    int box[4];
    jsize len = (*env)->GetArrayLength(env, yuv);
    if (width <= 0 || height <= 0 || len < width * height) return (*env)->NewIntArray(env, 0);
    jbyte *data = (*env)->GetByteArrayElements(env, yuv, NULL);
    int found = bright_box((const unsigned char *) data, width, height, box);
    (*env)->ReleaseByteArrayElements(env, yuv, data, JNI_ABORT);
    if (!found) return (*env)->NewIntArray(env, 0);
    int out[4];
    out[0] = box[0] * out_width / width;
    out[1] = box[1] * out_height / height;
    out[2] = box[2] * out_width / width;
    out[3] = box[3] * out_height / height;
    if (flip) {
        int l = out_width - out[2], r = out_width - out[0];
        out[0] = l; out[2] = r;
    }
    jintArray result = (*env)->NewIntArray(env, 4);
    (*env)->SetIntArrayRegion(env, result, 0, 4, out);
    return result;
}

/* tkapi.tracker: box in display coordinates (disp_width x disp_height), mirrored when flip_165 is 1. */
JNIEXPORT jintArray JNICALL Java_com_example_bodytracker_tkapi_tracker(JNIEnv *env, jobject self,
        jbyteArray yuv, jint height, jint width, jboolean is_track_man, jint yuv_or_gray,
        jint disp_width, jint disp_height, jint flip_165)
{
    return track(env, yuv, width, height, disp_width, disp_height, flip_165);
}

/* api.tracker: the same box in picture coordinates. */
JNIEXPORT jintArray JNICALL Java_com_example_bodytracker_api_tracker(JNIEnv *env, jclass cls,
        jbyteArray yuv, jint w, jint h, jboolean tracking)
{
    return track(env, yuv, w, h, w, h, 0);
}
