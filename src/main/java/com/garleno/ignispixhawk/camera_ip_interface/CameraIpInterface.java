/*
 * Holds the video source as host only for source types 3 and 5, and null for every other type.
 */
package com.garleno.ignispixhawk.camera_ip_interface;

public class CameraIpInterface {
    public String host;

    public void update(int videoSourceType, String videoSource) {
        host = videoSourceType == 3 || videoSourceType == 5 ? videoSource : null;
    }
}
