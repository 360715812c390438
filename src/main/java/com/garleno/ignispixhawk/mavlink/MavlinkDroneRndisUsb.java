/*
 * A UDP link that binds the configured port and leaves remote unset, so the peer is learned from
 * the first datagram.
 */
package com.garleno.ignispixhawk.mavlink;

import java.io.IOException;
import java.net.DatagramSocket;

public class MavlinkDroneRndisUsb extends MavlinkDroneUdp {
    public MavlinkDroneRndisUsb() {
        super("RNDIS USB, UDP port " + preferences().getPixhawkDestUdpPort());
    }

    @Override
    void openSocket() throws IOException {
        socket = new DatagramSocket(preferences().getPixhawkDestUdpPort());
    }
}
