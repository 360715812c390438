/*
 * Builds a list with one link row per shortcut. Tapping a row starts the system settings screen
 * named by that row's intent action.
 */
package com.garleno.ignispixhawk.mavlink;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.garleno.sharedlibrary.expandable_row_list.*;

public class AndroidSettingsShortcutsActivity extends Activity {
    /**
     * Each entry pairs a row label with an intent action. The Ethernet row opens the wireless
     * settings screen, and the hotspot action is written as a raw action string.
     */
    static final String[][] SHORTCUTS = {
            {"Bluetooth", Settings.ACTION_BLUETOOTH_SETTINGS},
            {"Ethernet", Settings.ACTION_WIRELESS_SETTINGS},
            {"Hotspot", "android.settings.TETHER_SETTINGS"}};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExpandableRowListView expandableRowListView = new ExpandableRowListView(this, null);
        setContentView(expandableRowListView);
        for (String[] shortcut : SHORTCUTS) {
            expandableRowListView.addLinkRow(shortcut[0], new LinkRowCallbacks() {
                @Override
                public void onClick() {
                    // The callback captures its own loop variable, so each row opens its own
                    // action.
                    startActivity(new Intent(shortcut[1]));
                }
            });
        }
    }
}
