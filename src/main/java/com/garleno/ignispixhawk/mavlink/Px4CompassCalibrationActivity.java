/*
 * Declares an Activity subclass with no body, so it keeps every inherited Activity behaviour
 * unchanged.
 */
package com.garleno.ignispixhawk.mavlink;

import android.app.Activity;

public class Px4CompassCalibrationActivity extends Activity {
}
