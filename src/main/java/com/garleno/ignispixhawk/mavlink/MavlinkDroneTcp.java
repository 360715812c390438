/*
 * A TCP client link to the configured address and port, the same preferences the UDP link uses.
 * The socket streams go straight to the MAVLink library.
 */
package com.garleno.ignispixhawk.mavlink;

import java.io.IOException;
import java.net.Socket;

import io.dronefleet.mavlink.MavlinkConnection;

public class MavlinkDroneTcp extends MavlinkDrone {
    public MavlinkDroneTcp() {
        super("TCP " + preferences().getPixhawkDestUdpAddress() + ":" + preferences().getPixhawkDestUdpPort());
    }

    @Override
    protected MavlinkConnection open() throws IOException {
        // Connects on the reader thread; a refused or failed connection becomes linkError.
        Socket socket = new Socket(preferences().getPixhawkDestUdpAddress(), preferences().getPixhawkDestUdpPort());
        return MavlinkConnection.create(socket.getInputStream(), socket.getOutputStream());
    }
}
