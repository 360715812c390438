/*
 * Declares native calls that report video formats, the selected format and the packet reception
 * percentage. Their library must be loaded before any of them is called.
 */
package com.garleno.ignispixhawk.video_feed;

public class NativeInterface {
    public native int getNumSupportedFormats();

    public native int getWidthOfFormat(int format);

    public native int getHeightOfFormat(int format);

    public native int getPeriodOfFormat(int format);

    public native int getSelectedFormat();

    public native int getPacketReceptionPercent();
}
