/*
 * Stand-in for the maker's native video library: NativeInterface's JNI functions, playing a camera
 * whose formats are in VIDEO_FEED_FORMATS (WIDTHxHEIGHT@PERIOD,...), format 0 selected, and whose
 * reception percent is in VIDEO_FEED_RECEPTION.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FN(name) Java_com_garleno_ignispixhawk_video_1feed_NativeInterface_##name

/* Field 0 width, 1 height, 2 period of format i; for i < 0 the format count. */
static int format_field(int i, int field) {
    const char *formats = getenv("VIDEO_FEED_FORMATS");
    int count = 0, value[3];
    while (formats != NULL && sscanf(formats, "%dx%d@%d", &value[0], &value[1], &value[2]) == 3) {
        if (count++ == i) return value[field];
        formats = strchr(formats, ',');
        if (formats != NULL) formats++;
    }
    return i < 0 ? count : 0;
}

int FN(getNumSupportedFormats)(void *env, void *self) { return format_field(-1, 0); }
int FN(getWidthOfFormat)(void *env, void *self, int i) { return format_field(i, 0); }
int FN(getHeightOfFormat)(void *env, void *self, int i) { return format_field(i, 1); }
int FN(getPeriodOfFormat)(void *env, void *self, int i) { return format_field(i, 2); }
int FN(getSelectedFormat)(void *env, void *self) { return 0; }
int FN(getPacketReceptionPercent)(void *env, void *self) { return atoi(getenv("VIDEO_FEED_RECEPTION") ? getenv("VIDEO_FEED_RECEPTION") : "0"); }
