/*
 * Sends drop and stop commands as MAVLink tunnel messages through the app's drone link, and keeps
 * a flag saying whether dropping was last asked for.
 */
package com.garleno.sharedlibrary.payload;

import com.garleno.ignispixhawk.IgnisPixhawkApplication;

import io.dronefleet.mavlink.common.Tunnel;
import io.dronefleet.mavlink.util.EnumValue;

public class Ignis {
    static final int TUNNEL_PAYLOAD_TYPE = 32768;

    public boolean dropping;

    /**
     * For groupSize 300 the command is 1, then 44, 1, 0, 0, then the flag byte.
     */
    public void dropGroup(int groupSize, boolean flag) {
        dropping = true;
        // Command 1 (drop), the group size as int32 LE, the flag
        send(new byte[]{1, (byte) groupSize, (byte) (groupSize >> 8), (byte) (groupSize >> 16), (byte) (groupSize >> 24), (byte) (flag ? 1 : 0)});
    }

    public void stopDropping() {
        dropping = false;
        // A lone 0 byte is the stop command.
        send(new byte[]{0});
    }

    private void send(byte[] command) {
        IgnisPixhawkApplication.getInstance().mavlinkDrone.send(Tunnel.builder().payloadType(EnumValue.create(TUNNEL_PAYLOAD_TYPE))
                .payloadLength(command.length).payload(command).build());
    }
}
