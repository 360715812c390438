/*
 * open() joins two MAVLink connections with pipes and hands the app side to the reader. It starts
 * two threads on the simulator side: report() sends a heartbeat and, when a GPS fix exists, a
 * position about once a second; answer() replies to parameter reads and sets. Only parameters
 * seeded in the constructor get replies.
 */
package com.garleno.ignispixhawk.mavlink;

import android.location.*;
import android.util.Log;

import com.garleno.sharedlibrary.StaticApp;

import java.io.*;
import java.util.HashMap;

import io.dronefleet.mavlink.MavlinkConnection;
import io.dronefleet.mavlink.common.*;
import io.dronefleet.mavlink.minimal.*;

/** A simulated PX4 at the tablet's last known location, over a pipe; it answers parameter reads and sets. */
public class MavlinkDroneSimulator extends MavlinkDrone {
    /**
     * Floats hold int32 bit patterns, matching the INT32 type in the replies.
     */
    private final HashMap<String, Float> parameterValues = new HashMap<>();
    /**
     * The simulator's end of the pipes, shared by report() and answer(); it is set in open()
     * before either starts.
     */
    private MavlinkConnection simulator;

    public MavlinkDroneSimulator() {
        super("Simulator");
        // intBitsToFloat keeps the int 10 bit-exact, so Parameter reads back 10 with
        // floatToRawIntBits.
        parameterValues.put("COM_DL_LOSS_T", Float.intBitsToFloat(10));
    }

    @Override
    protected MavlinkConnection open() throws IOException {
        PipedInputStream toApp = new PipedInputStream(), toSimulator = new PipedInputStream();
        // Each side writes into the other's input: app writes reach toSimulator, and simulator
        // writes reach toApp.
        MavlinkConnection app = MavlinkConnection.create(toApp, new PipedOutputStream(toSimulator));
        simulator = MavlinkConnection.create(toSimulator, new PipedOutputStream(toApp));
        new Thread(this::report).start();
        new Thread(this::answer).start();
        return app;
    }

    private void report() {
        try {
            while (true) {
                // Sent as system 1, component 1, the default flight-controller ids, so handle()
                // accepts these messages.
                simulator.send2(1, 1, Heartbeat.builder().autopilot(MavAutopilot.MAV_AUTOPILOT_PX4).mavlinkVersion(3).build());
                Location location = lastKnownLocation();
                if (location != null) {
                    // Converts degrees to 1e7 units and metres to millimetres. relativeAlt and
                    // velocities are not set here.
                    simulator.send2(1, 1, GlobalPositionInt.builder().lat((int) (location.getLatitude() * 1e7))
                            .lon((int) (location.getLongitude() * 1e7)).alt((int) (location.getAltitude() * 1000)).build());
                }
                Thread.sleep(1000);
            }
        } catch (Exception e) {
            // Any failure, such as a closed pipe or an interrupt, ends reporting for good.
            Log.e("simulator", "stopped", e);
        }
    }

    /**
     * Null when the GPS provider has no fix or the location permission is missing.
     */
    private static Location lastKnownLocation() {
        try {
            return StaticApp.getContext().getSystemService(LocationManager.class).getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }

    private void answer() {
        try {
            while (true) {
                Object request = simulator.next().getPayload();
                String name = request instanceof ParamSet set ? set.paramId() : request instanceof ParamRequestRead read ? read.paramId() : "";
                if (request instanceof ParamSet set) {
                    // replace() changes only names that already exist, so a set for an unknown
                    // name adds nothing and gets no reply.
                    parameterValues.replace(name, set.paramValue());
                }
                // Reads and sets both get the current value back.
                if (parameterValues.containsKey(name)) {
                    simulator.send2(1, 1, ParamValue.builder().paramId(name).paramValue(parameterValues.get(name))
                            .paramType(MavParamType.MAV_PARAM_TYPE_INT32).build());
                }
            }
        } catch (IOException e) {
            Log.e("simulator", "stopped", e);
        }
    }
}
