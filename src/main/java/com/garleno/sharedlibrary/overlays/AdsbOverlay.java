/*
 * Holds the last drone location passed in; each value is NaN until the first call.
 */
package com.garleno.sharedlibrary.overlays;

public class AdsbOverlay {
    public double droneLatitude = Double.NaN, droneLongitude = Double.NaN, droneAltitude = Double.NaN;

    public void noteDroneLocation(double latitude, double longitude, double altitude) {
        droneLatitude = latitude;
        droneLongitude = longitude;
        droneAltitude = altitude;
    }
}
