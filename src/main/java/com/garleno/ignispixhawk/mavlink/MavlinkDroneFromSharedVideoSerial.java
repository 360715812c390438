/*
 * A USB MAVLink link whose device name is the configured video source.
 */
package com.garleno.ignispixhawk.mavlink;

public class MavlinkDroneFromSharedVideoSerial extends MavlinkDroneUsb {
    public MavlinkDroneFromSharedVideoSerial() {
        super(preferences().getVideoSource());
    }
}
