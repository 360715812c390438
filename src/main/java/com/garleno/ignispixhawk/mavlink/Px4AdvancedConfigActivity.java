/*
 * Shows a list of link rows, each opening another configuration screen, and refreshes their
 * descriptions from the shared drone state on every periodic render. onCreate must run first
 * because render writes to the rows it creates. render scans the communications tracker for
 * systems and components heard in the last five seconds and counts them. It also matches each
 * against the stored flight controller, camera and gimbal addresses to decide which rows show an
 * address and which show Disconnected.
 */
package com.garleno.ignispixhawk.mavlink;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garleno.ignispixhawk.IgnisPixhawkApplication;
import com.garleno.ignispixhawk.R;
import com.garleno.sharedlibrary.PeriodicRenderingActivity;
import com.garleno.sharedlibrary.expandable_row_list.ExpandableRowListView;
import com.garleno.sharedlibrary.expandable_row_list.LinkRow;
import com.garleno.sharedlibrary.expandable_row_list.LinkRowCallbacks;

public class Px4AdvancedConfigActivity extends PeriodicRenderingActivity {
    /**
     * Shared application instance; render reads the MAVLink tracker and the drone addresses
     * through it.
     */
    IgnisPixhawkApplication app = IgnisPixhawkApplication.getInstance();

    LinkRow connectedDevicesRow;
    LinkRow appRcControlRow;

    ExpandableRowListView expandableRowListView;
    LinkRow flightControllerConfigRow;
    LinkRow gremsyConfigRow;
    LinkRow workswellConfigRow;
    LinkRow workswellParameterSetupRow;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arducopter_advanced_config);

        expandableRowListView = findViewById(R.id.mavlink_settings);

        // Each row's callback starts a separate activity, and the row references are kept so
        // render can change their descriptions.
        connectedDevicesRow = expandableRowListView.addLinkRow("MAVLink Communications", new LinkRowCallbacks() {
            @Override
            public void onClick() {
                Intent intent = new Intent(Px4AdvancedConfigActivity.this, MavlinkConnectedComponentsActivity.class);
                startActivity(intent);
            }
        });

        appRcControlRow =  expandableRowListView.addLinkRow("App control via RC channels", new LinkRowCallbacks() {
            @Override
            public void onClick() {
                Intent intent = new Intent(Px4AdvancedConfigActivity.this, AppRcControlConfigActivity.class);
                startActivity(intent);
            }
        });

        flightControllerConfigRow = expandableRowListView.addLinkRow("Flight Controller Parameters", new LinkRowCallbacks() {
            @Override
            public void onClick() {
                Intent intent = new Intent(Px4AdvancedConfigActivity.this, Px4FlightControllerConfigActivity.class);
                startActivity(intent);
            }
        });

        gremsyConfigRow = expandableRowListView.addLinkRow("Gremsy Gimbal Parameters", new LinkRowCallbacks() {
            @Override
            public void onClick() {
                Intent intent = new Intent(Px4AdvancedConfigActivity.this, GremsySetupActivity.class);
                startActivity(intent);
            }
        });

        workswellConfigRow = expandableRowListView.addLinkRow("Workswell Camera Config", new LinkRowCallbacks() {
            @Override
            public void onClick() {
                Intent intent = new Intent(Px4AdvancedConfigActivity.this, WorkswellConfigActivity.class);
                startActivity(intent);
            }
        });

        workswellParameterSetupRow = expandableRowListView.addLinkRow("Workswell Parameters", new LinkRowCallbacks() {
            @Override
            public void onClick() {
                Intent intent = new Intent(Px4AdvancedConfigActivity.this, WirisProParameterSetupActivity.class);
                startActivity(intent);
            }
        });
        // The Workswell parameters row is added and then hidden straight away, and render never
        // updates or shows it.
        workswellParameterSetupRow.setVisibility(View.GONE);
    }

    @Override
    protected void render() {
        //Check which devices are connected
        long now = System.currentTimeMillis();
        boolean flightControllerConnected = false;
        boolean cameraConnected = false;
        boolean gimbalConnected = false;
        int numDevicesConnected = 0;
        // Walks only the first numSystemsAndComponentsTracked slots of the tracker's parallel
        // arrays.
        for(int i=0;i<app.mavlinkDrone.mavLinkProtocol.communicationsTracker.numSystemsAndComponentsTracked;i++)
        {
            // A source counts as connected if its last message arrived under 5000 ms ago; for
            // example a gap of 4999 ms counts and 5000 ms does not.
            if(now - app.mavlinkDrone.mavLinkProtocol.communicationsTracker.lastTimeReceivedMessage[i] < 5000)
            {
                numDevicesConnected++;
                // Each tracked id packs the system id in the high byte and the component id in the
                // low byte, so 0x0164 decodes to system 1, component 100.
                int systemId = (app.mavlinkDrone.mavLinkProtocol.communicationsTracker.systemAndComponentIds[i]>>8)&0xFF;
                int componentId = app.mavlinkDrone.mavLinkProtocol.communicationsTracker.systemAndComponentIds[i]&0xFF;
                // The else-if chain stops at the first match, so if two roles share an address
                // only the earlier one is marked connected, with flight controller checked before
                // camera and camera before gimbal.
                if(systemId==app.mavlinkDrone.systemIdOfFlightController && componentId==app.mavlinkDrone.componentIdOfFlightController)
                {
                    flightControllerConnected = true;
                }
                else if(systemId==app.mavlinkDrone.systemIdOfCamera && componentId==app.mavlinkDrone.componentIdOfCamera)
                {
                    cameraConnected = true;
                }
                else if(systemId==app.mavlinkDrone.systemIdOfGimbal && componentId==app.mavlinkDrone.componentIdOfGimbal)
                {
                    gimbalConnected = true;
                }
            }
        }
        // The count includes every recent source, even ones matching none of the three known
        // roles.
        connectedDevicesRow.setDescription(numDevicesConnected +" devices");
        // The RC control summary comes from a static method and does not depend on the scan above.
        appRcControlRow.setDescription(AppRcControlConfigActivity.getSummary());
        if(flightControllerConnected)
        {
            flightControllerConfigRow.setDescription("MAVLink address: "+app.mavlinkDrone.systemIdOfFlightController + "." + app.mavlinkDrone.componentIdOfFlightController);
        }
        else
        {
            flightControllerConfigRow.setDescription("Disconnected");
        }
        if(cameraConnected)
        {
            String cameraVendorName = app.mavlinkDrone.cameraVendorName;
            String cameraModelName = app.mavlinkDrone.cameraModelName;
            // If either name string is still null, the camera row still shows its address but
            // labels the model as unknown.
            if(cameraVendorName==null || cameraModelName==null)
            {
                workswellConfigRow.setDescription("MAVLink address: "+app.mavlinkDrone.systemIdOfCamera + "." + app.mavlinkDrone.componentIdOfCamera + ": Unknown Camera Model");
            }
            else
            {
                workswellConfigRow.setDescription("MAVLink address: "+app.mavlinkDrone.systemIdOfCamera + "." + app.mavlinkDrone.componentIdOfCamera + ": " + cameraVendorName + " " + cameraModelName);
            }
        }
        else
        {
            workswellConfigRow.setDescription("Disconnected");
        }
        if(gimbalConnected)
        {
            gremsyConfigRow.setDescription("MAVLink address "+app.mavlinkDrone.systemIdOfGimbal + "." + app.mavlinkDrone.componentIdOfGimbal);
        }
        else
        {
            gremsyConfigRow.setDescription("Disconnected");
        }
    }
}
