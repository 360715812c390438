/*
 * Shows the names in the FlightLogs folder, one per line, or a notice when File.list gives null
 * for the folder.
 */
package com.garleno.sharedlibrary.logging;

import com.garleno.sharedlibrary.*;

public class FlightLogBrowserActivity extends TextScreenActivity {
    @Override
    protected String text() {
        String[] names = StaticApp.garleNoFolder("FlightLogs").list();
        return names == null ? "No flight logs" : String.join("\n", names);
    }
}
