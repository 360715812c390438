/*
 * Counts the tunnel packets the drone link has queued and notes when the last batch arrived,
 * clearing the queue so each packet is counted once.
 */
package com.garleno.sharedlibrary.payload;

import com.garleno.ignispixhawk.mavlink.MavlinkDrone;

public class Payload {
    public final Ignis ignis = new Ignis();
    public int numPacketsReceived;
    public long lastTimeReceivedPacket;

    public void checkForPackets(MavlinkDrone drone) {
        if (!drone.tunnelPackets.isEmpty()) {
            numPacketsReceived += drone.tunnelPackets.size();
            lastTimeReceivedPacket = System.currentTimeMillis();
            drone.tunnelPackets.clear();
        }
    }
}
