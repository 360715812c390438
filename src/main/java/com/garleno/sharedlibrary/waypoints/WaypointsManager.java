/*
 * Decides from each reported state whether the UAS counts as activated, and keeps the answer for
 * isUasActivated.
 */
package com.garleno.sharedlibrary.waypoints;

import android.location.Location;

public class WaypointsManager {
    boolean uasActivated;

    /** The UAS is activated while following waypoints, one reached at least, within maxDistanceFromHome metres of home. */
    public void notifyUasState(double latitude, double longitude, double altitudeAboveReference, double homeLatitude, double homeLongitude,
                               double maxDistanceFromHome, double velocityNorth, double velocityEast, double velocityDown, double yaw,
                               boolean followingWaypoints, int numWaypointsReached) {
        float[] distance = new float[1];
        // distanceBetween writes the distance in metres to distance[0]; from latitude 46.3 to
        // 46.3001 it is about 11 m, and to 46.4 about 11 km.
        Location.distanceBetween(latitude, longitude, homeLatitude, homeLongitude, distance);
        uasActivated = followingWaypoints && numWaypointsReached >= 1 && distance[0] <= maxDistanceFromHome;
    }

    public boolean isUasActivated() { return uasActivated; }
}
