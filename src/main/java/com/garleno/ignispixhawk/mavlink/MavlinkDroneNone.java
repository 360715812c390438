/*
 * Link used when no device is chosen. open() always throws, so the reader stops at once and
 * connectionStatus shows that message.
 */
package com.garleno.ignispixhawk.mavlink;

import com.garleno.sharedlibrary.preferences.Preferences;

import java.io.IOException;

import io.dronefleet.mavlink.MavlinkConnection;

public class MavlinkDroneNone extends MavlinkDrone {
    public MavlinkDroneNone() {
        super("No connection");
    }

    @Override
    protected MavlinkConnection open() throws IOException {
        throw new IOException(Preferences.noDeviceSelectedForConnection);
    }
}
