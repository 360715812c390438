/*
 * Builds the main setup screen as a list of rows, most of which open other configuration
 * activities, and refreshes every row's text on each periodic render. render reads connection and
 * video source types from the stored preferences and queries the native video interface for its
 * supported formats. It then derives status, diagnostics, camera and compass summaries from the
 * shared drone object. The resolution options list is rebuilt in place on each render and handed
 * to the radio row, and choosing an option stores that format's width and height in preferences.
 * Rows are created in onCreate, which must run before render uses them.
 */
package com.garleno.ignispixhawk.mavlink;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.garleno.ignispixhawk.IgnisPixhawkApplication;
import com.garleno.ignispixhawk.R;
import com.garleno.ignispixhawk.video_feed.SelectVideoSourceActivity;
import com.garleno.sharedlibrary.PeriodicRenderingActivity;
import com.garleno.sharedlibrary.expandable_row_list.ExpandableRowListView;
import com.garleno.sharedlibrary.expandable_row_list.LinkRow;
import com.garleno.sharedlibrary.expandable_row_list.LinkRowCallbacks;
import com.garleno.sharedlibrary.expandable_row_list.RadioButtonRow;
import com.garleno.sharedlibrary.expandable_row_list.RadioButtonRowCallbacks;
import com.garleno.sharedlibrary.expandable_row_list.Row;
import com.garleno.sharedlibrary.expandable_row_list.TextArrayRow;
import com.garleno.sharedlibrary.preferences.Preferences;

import java.util.ArrayList;

public class Px4SetupActivity extends PeriodicRenderingActivity
{
    //Reference to the application and its singleton classes:
    IgnisPixhawkApplication app = IgnisPixhawkApplication.getInstance();

    LinkRow androidSettingsRow;
    LinkRow connectionRow;
    LinkRow videoFeedConnectionRow;
    RadioButtonRow videoFeedInfoRow;
    Row statusRow;
    TextArrayRow diagnosticsRow;
    LinkRow workswellConfigRow;
    Row compassRow;
    Row preflightCalibrationRow;
    LinkRow proceduresSetupRow;
    LinkRow advancedConfigurationRow;

    ExpandableRowListView expandableRowListView;

    /**
     * Rebuilt on every render from the native format list and passed to the resolution radio row,
     * which also receives this same list instance at creation.
     */
    ArrayList<String> videoFeedResolutions = new ArrayList<>();
    /**
     * Cache indexed like the format list; entries persist across renders so a display string is
     * rebuilt only when that format's width, height or period changes.
     */
    ArrayList<VideoFormatDescription> videoFormatDescriptions = new ArrayList<>();

    /**
     * Reused for each diagnostics status line and cleared before every message is built.
     */
    StringBuilder sb = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //Set up UI:
        setContentView(R.layout.activity_arducopter_setup);
        expandableRowListView = findViewById(R.id.mavlink_settings);

        androidSettingsRow = expandableRowListView.addLinkRow("Useful Android Settings", new LinkRowCallbacks() {
            @Override
            public void onClick() {
                Intent intent = new Intent(Px4SetupActivity.this, AndroidSettingsShortcutsActivity.class);
                startActivity(intent);
            }
        });
        androidSettingsRow.setDescription("Shortcuts to Bluetooth, Ethernet, and Hotspot settings");

        connectionRow = expandableRowListView.addLinkRow("MAVLink Connection", new LinkRowCallbacks() {
            @Override
            public void onClick() {
                Intent intent = new Intent(Px4SetupActivity.this, SelectMavlinkDeviceActivity.class);
                startActivity(intent);
            }
        });

        videoFeedConnectionRow = expandableRowListView.addLinkRow("Video Feed Connection", new LinkRowCallbacks() {
            @Override
            public void onClick() {
                Intent intent = new Intent(Px4SetupActivity.this, SelectVideoSourceActivity.class);
                startActivity(intent);
            }
        });

        // The option index is treated as the native format index, so the options list must stay in
        // the same order as the formats it was built from.
        videoFeedInfoRow = expandableRowListView.addRadioButtonRow("Video Feed Resolution", videoFeedResolutions, new RadioButtonRowCallbacks() {
            @Override
            public void onSelect(int index, String option) {
                // Selecting only writes the chosen width and height to preferences; nothing here
                // tells the native interface to switch formats.
                int newWidth = app.videoFeed.nativeInterface.getWidthOfFormat(index);
                int newHeight = app.videoFeed.nativeInterface.getHeightOfFormat(index);
                app.preferences.videoHeightPref.set(newHeight);
                app.preferences.videoWidthPref.set(newWidth);
            }

            @Override
            public String getCurrentValue(ArrayList<String> options)
            {
                int selectedFormat = app.videoFeed.nativeInterface.getSelectedFormat();
                // Returns null when the selected native format has no matching option, for example
                // while the options list is still empty.
                if(selectedFormat>=options.size())
                {
                    return null;
                }
                return options.get(selectedFormat);
            }
        });

        statusRow = expandableRowListView.addDisplayRow("Status");
        diagnosticsRow = expandableRowListView.addTextArrayRow("Diagnostics", false);

        workswellConfigRow = expandableRowListView.addLinkRow("Workswell Camera Config", new LinkRowCallbacks() {
            @Override
            public void onClick() {
                Intent intent = new Intent(Px4SetupActivity.this, WorkswellConfigActivity.class);
                startActivity(intent);
            }
        });

        // The compass row gets a button that opens the calibration activity, and render sets its
        // description.
        compassRow = expandableRowListView.addTextArrayRow("Compass (Magnetometer)", false);
        compassRow.addButton("CALIBRATE COMPASS", View.NO_ID, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Px4SetupActivity.this, Px4CompassCalibrationActivity.class);
                startActivity(intent);
            }
        });

        proceduresSetupRow = expandableRowListView.addLinkRow("Automated Procedures", new LinkRowCallbacks() {
            @Override
            public void onClick() {
                Intent intent = new Intent(Px4SetupActivity.this, Px4ProceduresSetupActivity.class);
                startActivity(intent);
            }
        });
        proceduresSetupRow.setDescription("Low battery procedures, lost link procedures, and flight limits");

        advancedConfigurationRow = expandableRowListView.addLinkRow("Advanced configuration", new LinkRowCallbacks() {
            @Override
            public void onClick() {
                Intent intent = new Intent(Px4SetupActivity.this, Px4AdvancedConfigActivity.class);
                startActivity(intent);
            }
        });
        advancedConfigurationRow.setDescription("For system managers");
    }

    @Override
    protected void render() {
        long now = System.currentTimeMillis();

        // Each connection type chooses the description and icon. Types 1, 2 and 6 show the device
        // name, 3 and 4 show the UDP destination, and 5 shows a fixed simulator label. Any other
        // value clears the icon and shows the no-device text.
        if(app.preferences.getPixhawkDeviceConnectionType()==1)
        {
            connectionRow.setDescription(app.preferences.getPixhawkDeviceName());
            connectionRow.setIcon(app.usbIcon);
        }
        else if(app.preferences.getPixhawkDeviceConnectionType()==2)
        {
            connectionRow.setDescription(app.preferences.getPixhawkDeviceName());
            connectionRow.setIcon(app.bluetoothIcon);
        }
        else if(app.preferences.getPixhawkDeviceConnectionType()==3)
        {
            connectionRow.setDescription(app.preferences.getPixhawkDestUdpAddress()+":"+app.preferences.getPixhawkDestUdpPort());
            connectionRow.setIcon(app.ipIcon);
        }
        else if(app.preferences.getPixhawkDeviceConnectionType()==4)
        {
            connectionRow.setDescription(app.preferences.getPixhawkDestUdpAddress()+":"+app.preferences.getPixhawkDestUdpPort());
            connectionRow.setIcon(app.ipIcon);
        }
        else if(app.preferences.getPixhawkDeviceConnectionType()==5)
        {
            connectionRow.setDescription("Simulator");
            connectionRow.setIcon(app.ipIcon);
        }
        else if(app.preferences.getPixhawkDeviceConnectionType()==6)
        {
            connectionRow.setDescription(app.preferences.getPixhawkDeviceName());
            connectionRow.setIcon(app.usbIcon);
        }
        else if(app.preferences.getPixhawkDeviceConnectionType()==7)
        {
            // Type 7 shows the video source only when the video source type is also 7; otherwise
            // it reports that no USB serial video connection is chosen.
            if(app.preferences.getVideoSourceType()==7)
            {
                //The MAVLink connection is reading from the same USB serial port as the video feed
                connectionRow.setDescription(app.preferences.getVideoSource());
            }
            else
            {
                connectionRow.setDescription("No USB Serial connection selected for the video feed");
            }
            connectionRow.setIcon(app.usbIcon);
        }
        else
        {
            connectionRow.setDescription(Preferences.noDeviceSelectedForConnection);
            connectionRow.setIcon(null);
        }

        // Video source types choose icons the same way, and any unlisted type, including 2, falls
        // to the no-source branch.
        if(app.preferences.getVideoSourceType()==1)
        {
            videoFeedConnectionRow.setIcon(app.usbIcon);
            videoFeedConnectionRow.setDescription(app.preferences.getVideoSource());
        }
        else if(app.preferences.getVideoSourceType()==3)
        {
            videoFeedConnectionRow.setIcon(app.ipIcon);
            videoFeedConnectionRow.setDescription(app.preferences.getVideoSource());
        }
        else if(app.preferences.getVideoSourceType()==4)
        {
            // Type 4 sets a file drawable on the row's icon view directly and makes it visible,
            // rather than going through setIcon.
            videoFeedConnectionRow.icon.setImageResource(R.drawable.file_icon);
            videoFeedConnectionRow.icon.setVisibility(View.VISIBLE);
            videoFeedConnectionRow.setDescription(app.preferences.getVideoSource());
        }
        else if(app.preferences.getVideoSourceType()==5)
        {
            videoFeedConnectionRow.setIcon(app.ipIcon);
            videoFeedConnectionRow.setDescription(app.preferences.getVideoSource());
        }
        else if(app.preferences.getVideoSourceType()==6)
        {
            videoFeedConnectionRow.setIcon(app.usbIcon);
            videoFeedConnectionRow.setDescription(app.preferences.getVideoSource());
        }
        else if(app.preferences.getVideoSourceType()==7)
        {
            videoFeedConnectionRow.setIcon(app.usbIcon);
            videoFeedConnectionRow.setDescription(app.preferences.getVideoSource());
        }
        else
        {
            videoFeedConnectionRow.setIcon(null);
            videoFeedConnectionRow.setDescription("No video source selected");
        }

        // The options list is cleared and refilled from the native formats on every render, so its
        // indices match the native format indices used by onSelect.
        int numSupportedFormats = app.videoFeed.nativeInterface.getNumSupportedFormats();
        videoFeedResolutions.clear();
        for(int i=0;i<numSupportedFormats;i++)
        {
            int width = app.videoFeed.nativeInterface.getWidthOfFormat(i);
            int height = app.videoFeed.nativeInterface.getHeightOfFormat(i);
            int period = app.videoFeed.nativeInterface.getPeriodOfFormat(i);
            // The description cache only grows; if the native format count shrinks, the extra
            // entries stay but are not read.
            if(i>=videoFormatDescriptions.size())
            {
                videoFormatDescriptions.add(new VideoFormatDescription());
            }
            VideoFormatDescription desc = videoFormatDescriptions.get(i);
            // Comparing the stored width, height and period avoids rebuilding the string when the
            // format is unchanged.
            if(desc.width!=width || desc.height!=height || desc.period!=period)
            {
                //Update the string form
                if(period>=1)
                {
                    // Frame rate is 10000000 divided by the period with truncation, so a period of
                    // 333333 gives 30 fps and 400000 gives 25 fps.
                    desc.stringForm = width+" x "+height+"      "+(10000000/period)+" fps";
                }
                else
                {
                    desc.stringForm = width+" x "+height;
                }
                desc.width = width;
                desc.height = height;
                desc.period = period;
            }
            videoFeedResolutions.add(desc.stringForm);
        }
        videoFeedInfoRow.updateOptions(videoFeedResolutions);
        videoFeedInfoRow.updateDescription();

        // Zero or one format switches the row to type 0, and two or more switch it to type 2.
        if(numSupportedFormats<=1)
        {
            videoFeedInfoRow.changeType(0);
        }
        else
        {
            videoFeedInfoRow.changeType(2);
        }

        statusRow.setDescription(app.mavlinkDrone.overallStatus());

        // A sensor counts as failing when its bit i is set in present and enabled but clear in
        // healthy. For example, present 0b111, enabled 0b101 and healthy 0b001 give one error, at
        // bit 2.
        int numSensorsWithErrors = 0;
        for (int i=0;i<app.mavlinkDrone.sensorErrors.length;i++)
        {
            if((app.mavlinkDrone.sensorsPresent&(1<<i))!=0 && (app.mavlinkDrone.sensorsEnabled&(1<<i))!=0 && (app.mavlinkDrone.sensorsHealthy&(1<<i))==0) {
                numSensorsWithErrors++;
            }
        }

        // Rows are filled only while the diagnostics row is expanded, and currentRow carries on
        // from the sensor errors so status messages are listed after them.
        if(diagnosticsRow.expanded())
        {
            int currentRow = 0;
            for(int i=0;i<app.mavlinkDrone.sensorErrors.length;i++)
            {
                if((app.mavlinkDrone.sensorsPresent&(1<<i))!=0 && (app.mavlinkDrone.sensorsEnabled&(1<<i))!=0 && (app.mavlinkDrone.sensorsHealthy&(1<<i))==0)
                {
                    // Each line copies the text size and padding of the row's description view so
                    // the entries match it.
                    diagnosticsRow.setText(currentRow, app.mavlinkDrone.sensorErrors[i]+" error", diagnosticsRow.description.getTextSize(), Color.WHITE, diagnosticsRow.description.getPaddingLeft(), diagnosticsRow.description.getPaddingTop(), diagnosticsRow.description.getPaddingRight(), diagnosticsRow.description.getPaddingBottom(), false, false);
                    currentRow++;
                }
            }
            for(int i=0;i<app.mavlinkDrone.allStatusMessages.size();i++)
            {
                sb.setLength(0);
                sb.append(app.mavlinkDrone.allStatusMessages.get(i).formattedDatePrefix);
                // Messages are labelled by source: flight controller messages get only the date
                // prefix, gimbal and camera messages get a word label, and any other source gets
                // its system.component address.
                if(app.mavlinkDrone.allStatusMessages.get(i).systemId==app.mavlinkDrone.systemIdOfFlightController && app.mavlinkDrone.allStatusMessages.get(i).componentId==app.mavlinkDrone.componentIdOfFlightController)
                {
                    //Messages from the flight controller get no source prefix
                }
                else if(app.mavlinkDrone.allStatusMessages.get(i).systemId==app.mavlinkDrone.systemIdOfGimbal && app.mavlinkDrone.allStatusMessages.get(i).componentId==app.mavlinkDrone.componentIdOfGimbal)
                {
                    sb.append("Gimbal - ");
                }
                else if(app.mavlinkDrone.allStatusMessages.get(i).systemId==app.mavlinkDrone.systemIdOfCamera && app.mavlinkDrone.allStatusMessages.get(i).componentId==app.mavlinkDrone.componentIdOfCamera)
                {
                    sb.append("Camera - ");
                }
                else
                {
                    sb.append(app.mavlinkDrone.allStatusMessages.get(i).systemId);
                    sb.append(".");
                    sb.append(app.mavlinkDrone.allStatusMessages.get(i).componentId);
                    sb.append(" - ");
                }
                sb.append(app.mavlinkDrone.allStatusMessages.get(i).message);
                diagnosticsRow.setText(currentRow, sb.toString(), diagnosticsRow.description.getTextSize(), Color.WHITE, diagnosticsRow.description.getPaddingLeft(), diagnosticsRow.description.getPaddingTop(), diagnosticsRow.description.getPaddingRight(), diagnosticsRow.description.getPaddingBottom(), false, false);
                currentRow++;
            }
        }

        // The collapsed description shows the error count when any sensor fails, and otherwise the
        // drone's status text.
        if(numSensorsWithErrors>0)
        {
            diagnosticsRow.setDescription(numSensorsWithErrors+" errors");
        }
        else
        {
            diagnosticsRow.setDescription(app.mavlinkDrone.statusText);
        }

        // The camera counts as reachable if a camera message arrived within 2000 ms; only then is
        // the video packet reception percentage used to tell a live feed from a missing one.
        if(now-app.mavlinkDrone.lastTimeReceivedCameraMessage<2000)
        {
            if(app.videoFeed.nativeInterface.getPacketReceptionPercent()>0)
            {
                workswellConfigRow.setDescription("Connected");
            }
            else
            {
                workswellConfigRow.setDescription("No video feed");
            }
        }
        else
        {
            workswellConfigRow.setDescription("No Mavlink connection to camera");
        }

        // When the drone is not connected the compass description is set to null rather than left
        // at the last health result.
        if(app.mavlinkDrone.isConnected())
        {
            //Bit 2 of the sensor health flags is the magnetometer
            if((app.mavlinkDrone.sensorsHealthy&4L)==0)
            {
                compassRow.setDescription("Magnetometer error");
            }
            else
            {
                compassRow.setDescription("Normal");
            }
        }
        else
        {
            compassRow.setDescription(null);
        }
    }
}
