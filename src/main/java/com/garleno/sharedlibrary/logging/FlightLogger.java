/*
 * Opens a new CSV log when flying starts and closes it when flying stops. While a log is open,
 * noteState appends one row of time, position, altitude and yaw.
 */
package com.garleno.sharedlibrary.logging;

import android.util.Log;

import com.garleno.ignispixhawk.mavlink.MavlinkDrone;
import com.garleno.sharedlibrary.StaticApp;

import java.io.*;

public class FlightLogger {
    PrintWriter log;

    public void setLoggingState(MavlinkDrone drone, boolean flying) {
        if (flying && log == null) {
            File folder = StaticApp.garleNoFolder("FlightLogs");
            folder.mkdirs();
            // The name is the date, then the hour, minute and second joined by hyphens.
            String name = String.format("%tF_%<tH-%<tM-%<tS.csv", System.currentTimeMillis());
            try {
                // Autoflush makes each println reach the file at once.
                log = new PrintWriter(new FileWriter(new File(folder, name)), true);
                log.println("time,latitude,longitude,altitude,yaw");
            } catch (IOException e) {
                // On failure log stays null, so nothing is written and the next call while flying
                // tries again.
                Log.e("FlightLogger", name, e);
            }
        } else if (!flying && log != null) {
            log.close();
            log = null;
        }
    }

    public void noteState(MavlinkDrone drone) {
        if (log != null) {
            log.println(System.currentTimeMillis() + "," + drone.getDroneLatitude() + "," + drone.getDroneLongitude() + ","
                    + drone.getAltitudeAboveReferenceLocation() + "," + drone.getYaw());
        }
    }
}
