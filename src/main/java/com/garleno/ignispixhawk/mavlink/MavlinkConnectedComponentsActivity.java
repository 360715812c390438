/*
 * Declares an activity that adds nothing to the platform Activity.
 */
package com.garleno.ignispixhawk.mavlink;

import android.app.Activity;

public class MavlinkConnectedComponentsActivity extends Activity {
}
