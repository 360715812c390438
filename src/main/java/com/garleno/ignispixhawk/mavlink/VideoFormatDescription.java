/*
 * Holds one video format's width, height, period and display string.
 */
package com.garleno.ignispixhawk.mavlink;

public class VideoFormatDescription {
    int width, height, period;
    String stringForm;
}
