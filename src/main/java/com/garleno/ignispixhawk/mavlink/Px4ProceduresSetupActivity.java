/*
 * Shows one slider bound to the parameter COM_DL_LOSS_T through IntParameterSliderRowCallbacks,
 * with the bounds 5 and 60. Getting the parameter also sends its read request. The row is
 * refreshed on every render tick, every 100 ms while resumed, so the value from the reply appears
 * once it arrives.
 */
package com.garleno.ignispixhawk.mavlink;

import android.os.Bundle;

import com.garleno.ignispixhawk.IgnisPixhawkApplication;
import com.garleno.sharedlibrary.PeriodicRenderingActivity;
import com.garleno.sharedlibrary.expandable_row_list.*;

public class Px4ProceduresSetupActivity extends PeriodicRenderingActivity {
    SliderRow lostLinkTimeoutRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExpandableRowListView expandableRowListView = new ExpandableRowListView(this, null);
        setContentView(expandableRowListView);
        lostLinkTimeoutRow = expandableRowListView.addSliderRow("Lost link timeout (5 to 60 s)",
                new IntParameterSliderRowCallbacks(IgnisPixhawkApplication.getInstance().mavlinkDrone.getParameter("COM_DL_LOSS_T"), 5, 60, 11));
    }

    @Override
    protected void render() {
        lostLinkTimeoutRow.update();
    }
}
