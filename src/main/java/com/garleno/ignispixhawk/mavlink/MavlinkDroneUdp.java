/*
 * UDP link. open() creates the socket and wraps this object with connect(), so each datagram
 * carries one chunk of the MAVLink stream. The public constructor sends to the configured address.
 * A subclass may leave remote null, in which case the first datagram received sets it.
 */
package com.garleno.ignispixhawk.mavlink;

import java.io.IOException;
import java.net.*;
import java.util.Arrays;

import io.dronefleet.mavlink.MavlinkConnection;

public class MavlinkDroneUdp extends MavlinkDrone implements MavlinkDrone.ChunkLink {
    DatagramSocket socket;
    SocketAddress remote;

    public MavlinkDroneUdp() {
        this("UDP " + preferences().getPixhawkDestUdpAddress() + ":" + preferences().getPixhawkDestUdpPort());
    }

    MavlinkDroneUdp(String linkName) {
        super(linkName);
    }

    void openSocket() throws IOException {
        socket = new DatagramSocket();
        remote = new InetSocketAddress(preferences().getPixhawkDestUdpAddress(), preferences().getPixhawkDestUdpPort());
    }

    @Override
    protected MavlinkConnection open() throws IOException {
        openSocket();
        return connect(this);
    }

    @Override
    public byte[] receiveChunk() throws IOException {
        // 2048 bytes exceeds the largest MAVLink 2 frame (280 bytes); a longer datagram would be
        // truncated.
        DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
        socket.receive(packet);
        // The peer is learned only when none is set, and later senders do not replace it.
        if (remote == null) {
            remote = packet.getSocketAddress();
        }
        return Arrays.copyOf(packet.getData(), packet.getLength());
    }

    @Override
    public void sendChunk(byte[] data, int length) throws IOException {
        // Until a peer is known, outgoing packets, heartbeats included, are dropped.
        if (remote != null) {
            socket.send(new DatagramPacket(data, length, remote));
        }
    }
}
