/*
 * Shows the drone position held by the app's overlay, which reads NaN before any location is
 * noted.
 */
package com.garleno.sharedlibrary.overlays;

import com.garleno.sharedlibrary.*;

public class OverlayActivity extends TextScreenActivity {
    @Override
    protected String text() {
        AdsbOverlay overlay = StaticApp.getInstance().adsbOverlay;
        return "Drone: " + overlay.droneLatitude + ", " + overlay.droneLongitude + ", " + overlay.droneAltitude + " m";
    }
}
