/*
 * Builds the application-wide objects once at startup. It loads the native video library, creates
 * the video feed, picks one drone link class from the stored connection-type setting, creates the
 * IP camera interface, and finally starts the periodic monitor that reads those objects. Other
 * code reaches all of them through getInstance() and the public fields.
 */
package com.garleno.ignispixhawk;

import android.util.Log;

import com.garleno.ignispixhawk.camera_ip_interface.CameraIpInterface;
import com.garleno.ignispixhawk.mavlink.MavlinkDrone;
import com.garleno.ignispixhawk.mavlink.MavlinkDroneBluetooth;
import com.garleno.ignispixhawk.mavlink.MavlinkDroneFromSharedVideoSerial;
import com.garleno.ignispixhawk.mavlink.MavlinkDroneNone;
import com.garleno.ignispixhawk.mavlink.MavlinkDroneRndisUsb;
import com.garleno.ignispixhawk.mavlink.MavlinkDroneSimulator;
import com.garleno.ignispixhawk.mavlink.MavlinkDroneTcp;
import com.garleno.ignispixhawk.mavlink.MavlinkDroneUdp;
import com.garleno.ignispixhawk.mavlink.MavlinkDroneUsb;
import com.garleno.ignispixhawk.video_feed.VideoFeed;
import com.garleno.sharedlibrary.StaticApp;

public class IgnisPixhawkApplication extends StaticApp {
    public MavlinkDrone mavlinkDrone;
    public VideoFeed videoFeed;
    public CameraIpInterface cameraIpInterface;

    public boolean isHerelinkApp = false;
    public PeriodicDroneMonitor periodicDroneMonitor;

    /**
     * The cast assumes the inherited static instance is this subclass.
     */
    public static IgnisPixhawkApplication getInstance() {
        return (IgnisPixhawkApplication) instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        isPixhawkApp = true;
        // Created here but left idle until the end of onCreate.
        periodicDroneMonitor = new PeriodicDroneMonitor();
        mainActivityClass = MainActivity.class;

        try {
            System.loadLibrary("video_feed_NativeInterface");
        } catch (Exception e) {
            Log.e("app", "exception", e);
        }

        videoFeed = new VideoFeed();
        // Pick the drone link implementation from the configured connection type
        if (preferences.getPixhawkDeviceConnectionType() == 1) {
            mavlinkDrone = new MavlinkDroneUsb();
        } else if (preferences.getPixhawkDeviceConnectionType() == 2) {
            mavlinkDrone = new MavlinkDroneBluetooth();
        } else if (preferences.getPixhawkDeviceConnectionType() == 3) {
            mavlinkDrone = new MavlinkDroneUdp();
        } else if (preferences.getPixhawkDeviceConnectionType() == 4) {
            mavlinkDrone = new MavlinkDroneTcp();
        } else if (preferences.getPixhawkDeviceConnectionType() == 5) {
            mavlinkDrone = new MavlinkDroneSimulator();
        } else if (preferences.getPixhawkDeviceConnectionType() == 6) {
            mavlinkDrone = new MavlinkDroneRndisUsb();
        } else if (preferences.getPixhawkDeviceConnectionType() == 7) {
            mavlinkDrone = new MavlinkDroneFromSharedVideoSerial();
        } else {
            mavlinkDrone = new MavlinkDroneNone();
        }

        cameraIpInterface = new CameraIpInterface();

        // Started last because each monitor pass reads cameraIpInterface and mavlinkDrone, which
        // must already be assigned.
        periodicDroneMonitor.start();
    }

}
