/*
 * Reads settings from the default shared preferences, storing numbers as strings and parsing them
 * on read, with a default for each key.
 */
package com.garleno.sharedlibrary.preferences;

import android.content.*;
import android.preference.PreferenceManager;

public class Preferences {
    public static String noDeviceSelectedForConnection = "No device selected";

    public final SharedPreferences prefs;
    /**
     * Each IntPreference writes its key as a string when set.
     */
    public final IntPreference videoWidthPref = value -> setInt("video_width", value);
    public final IntPreference videoHeightPref = value -> setInt("video_height", value);

    public Preferences(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private void setInt(String key, int value) {
        // apply updates memory at once and writes to disk later.
        prefs.edit().putString(key, String.valueOf(value)).apply();
    }

    private int getInt(String key, int defaultValue) {
        // A stored value that is not a number makes parseInt throw.
        return Integer.parseInt(prefs.getString(key, String.valueOf(defaultValue)));
    }

    public int getPixhawkDeviceConnectionType() { return getInt("pixhawk_connection_type", 0); }

    public String getPixhawkDeviceName() { return prefs.getString("pixhawk_device_name", noDeviceSelectedForConnection); }

    public String getPixhawkDestUdpAddress() { return prefs.getString("pixhawk_udp_address", ""); }

    /**
     * Defaults to UDP port 14550 when no port is saved.
     */
    public int getPixhawkDestUdpPort() { return getInt("pixhawk_udp_port", 14550); }

    public int getVideoSourceType() { return getInt("video_source_type", 0); }

    public String getVideoSource() { return prefs.getString("video_source", ""); }

    public interface IntPreference {
        void set(int value);
    }
}
