/*
 * Each task() pass refreshes the camera and drone link, then forwards the drone state to the
 * waypoint manager, the ADS-B overlay and the flight logger. It also fires payload actions when
 * the UAS activation flag changes. It reads everything through the application singleton, so those
 * fields must be set before the monitor starts.
 */
package com.garleno.ignispixhawk;

import com.garleno.sharedlibrary.Task;

public class PeriodicDroneMonitor extends Task {
    /**
     * Activation state seen at the end of the previous pass, used to detect changes.
     */
    private boolean uasPreviouslyActivated = false;

    PeriodicDroneMonitor() {
        super(50L);
    }

    @Override
    protected void task() {
        IgnisPixhawkApplication app = IgnisPixhawkApplication.getInstance();

        app.cameraIpInterface.update(app.preferences.getVideoSourceType(), app.preferences.getVideoSource());
        app.mavlinkDrone.update();
        if (app.isPayloadEnabled()) {
            app.payload.checkForPackets(app.mavlinkDrone);
        }

        app.waypointsManager.notifyUasState(
                app.mavlinkDrone.getDroneLatitude(),
                app.mavlinkDrone.getDroneLongitude(),
                app.mavlinkDrone.getAltitudeAboveReferenceLocation(),
                app.mavlinkDrone.getHomeLatitude(),
                app.mavlinkDrone.getHomeLongitude(),
                2000.0,
                app.mavlinkDrone.getVelocityNorth(),
                app.mavlinkDrone.getVelocityEast(),
                app.mavlinkDrone.getVelocityDown(),
                app.mavlinkDrone.getYaw(),
                app.mavlinkDrone.isFollowingWaypoints(),
                app.mavlinkDrone.getNumWaypointsReached());

        app.adsbOverlay.noteDroneLocation(
                app.mavlinkDrone.getDroneLatitude(),
                app.mavlinkDrone.getDroneLongitude(),
                app.mavlinkDrone.getSensitiveAltitude(1013.25));

        // Check new UAS activation state
        if (uasPreviouslyActivated) {
            if (!app.waypointsManager.isUasActivated()) {
                // UAS has just been deactivated
                app.payload.ignis.stopDropping();
            }
        } else {
            if (app.waypointsManager.isUasActivated()) {
                // UAS has just been activated
                app.payload.ignis.dropGroup(10000, false);
            }
        }
        // Logging is skipped while the link is disconnected or while either coordinate is NaN.
        if (app.mavlinkDrone.isConnected() && !Double.isNaN(app.mavlinkDrone.getDroneLatitude()) && !Double.isNaN(app.mavlinkDrone.getDroneLongitude())) {
            app.flightLogger.setLoggingState(app.mavlinkDrone, app.mavlinkDrone.isFlying());
            app.flightLogger.noteState(app.mavlinkDrone);
        }
        // Stored last so the next pass compares against this pass's state.
        uasPreviouslyActivated = app.waypointsManager.isUasActivated();
    }
}
