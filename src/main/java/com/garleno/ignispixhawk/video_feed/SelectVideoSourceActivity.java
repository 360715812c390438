/*
 * A settings screen built by SettingsActivity from the select_video_source preferences XML.
 */
package com.garleno.ignispixhawk.video_feed;

import com.garleno.ignispixhawk.R;
import com.garleno.sharedlibrary.preferences.SettingsActivity;

public class SelectVideoSourceActivity extends SettingsActivity {
    {
        preferencesXml = R.xml.select_video_source;
    }
}
