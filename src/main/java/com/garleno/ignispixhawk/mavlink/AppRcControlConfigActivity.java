/*
 * Gives a summary of the RC channel count last received by the shared drone, for example "8 RC
 * channels", or a fixed message when the count is zero.
 */
package com.garleno.ignispixhawk.mavlink;

import android.app.Activity;

import com.garleno.ignispixhawk.IgnisPixhawkApplication;

public class AppRcControlConfigActivity extends Activity {
    public static String getSummary() {
        int channels = IgnisPixhawkApplication.getInstance().mavlinkDrone.rcChannelCount;
        return channels == 0 ? "No RC channels received" : channels + " RC channels";
    }
}
