/*
 * A settings screen built by SettingsActivity from the select_mavlink_device preferences XML.
 */
package com.garleno.ignispixhawk.mavlink;

import com.garleno.ignispixhawk.R;
import com.garleno.sharedlibrary.preferences.SettingsActivity;

public class SelectMavlinkDeviceActivity extends SettingsActivity {
    {
        preferencesXml = R.xml.select_mavlink_device;
    }
}
