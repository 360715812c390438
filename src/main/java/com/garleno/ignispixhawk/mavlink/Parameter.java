/*
 * Handle for one flight-controller parameter, made by MavlinkDrone.getParameter(). The drone's
 * handle() fills lastValueS32 from replies, and setDesiredValueS32 sends a PARAM_SET whose float
 * carries the int32 bits.
 */
package com.garleno.ignispixhawk.mavlink;

import io.dronefleet.mavlink.common.*;

public class Parameter {
    final MavlinkDrone drone;
    final String name;
    /**
     * Null until the first reply arrives.
     */
    Integer lastValueS32;

    Parameter(MavlinkDrone drone, String name) {
        this.drone = drone;
        this.name = name;
    }

    public int getLastValueS32(int defaultValue) { return lastValueS32 != null ? lastValueS32 : defaultValue; }

    public void setDesiredValueS32(int value) {
        drone.send(ParamSet.builder().targetSystem(drone.systemIdOfFlightController).targetComponent(drone.componentIdOfFlightController)
                .paramId(name).paramValue(Float.intBitsToFloat(value)).paramType(MavParamType.MAV_PARAM_TYPE_INT32).build());
    }
}
