/*
 * Gives callers a single NativeInterface for the video feed.
 */
package com.garleno.ignispixhawk.video_feed;

public class VideoFeed {
    public final NativeInterface nativeInterface = new NativeInterface();
}
