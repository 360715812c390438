/*
 * Drives the app end to end: the main screen's start-up steps and buttons, each connection type,
 * the setup screens fed by MAVLink from a local socket, a Bluetooth or USB device or the
 * simulator, the payload drop during a mission, flight logging, and the activation rule. Most
 * tests save settings, restart the app, wait with connects or waitFor for it to react, then read
 * screens through text.
 */
package com.garleno.ignispixhawk.mavlink;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.bluetooth.*;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.usb.*;
import android.location.*;
import android.os.Parcelable;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.garleno.ignispixhawk.*;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.expandable_row_list.LinkRow;
import com.garleno.sharedlibrary.logging.FlightLogBrowserActivity;
import com.garleno.sharedlibrary.offline_map_management.OfflineMapManagerActivity;
import com.garleno.sharedlibrary.payload.PayloadConnectionActivity;
import com.garleno.sharedlibrary.waypoints.WaypointsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.*;
import java.net.*;
import java.util.*;

import io.dronefleet.mavlink.MavlinkConnection;
import io.dronefleet.mavlink.common.*;
import io.dronefleet.mavlink.util.EnumValue;

public class JobsTest extends AppTest {
    /**
     * Built during construction, which is why the constructor declares Exception.
     */
    final byte[] heartbeat = heartbeat(0);

    public JobsTest() throws Exception {
    }

    @Test
    public void theMainScreenAsksForTheEulaThenPermissionsThenTheFolderThenShowsTheLink() throws Exception {
        // Two seconds of use must pass through exactly these statuses, in this order.
        assertEquals(List.of("Missing permissions", "Missing permission for the GarleNo folder", "No connection: No device selected"), use(2));
    }

    @Test
    public void eachButtonOpensItsScreenAndDecliningTheEulaClosesTheApp() throws Exception {
        File maps = StaticApp.garleNoFolder("Maps");
        // A map file is made so the offline map screen has a name to show.
        assertTrue(maps.mkdirs() && new File(maps, "alps.mbtiles").createNewFile());
        MainActivity main = open(MainActivity.class);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        step();
        // Declining the EULA must finish the main screen and leave agreedToEula false.
        assertTrue(main.isFinishing() && !app.agreedToEula());
        Set<String> screens = new HashSet<>();
        // Children 2 to 8 next to the status view are seven buttons, and each must open a
        // different screen.
        for (int i = 2; i < 9; i++) {
            ((ViewGroup) main.findViewById(R.id.status).getParent()).getChildAt(i).performClick();
            screens.add(shadowOf(main).getNextStartedActivity().getComponent().getShortClassName());
        }
        assertEquals(7, screens.size());
        assertTrue(screens.contains(".mavlink.Px4SetupActivity"));
        assertTrue(text(open(OfflineMapManagerActivity.class)).contains("alps.mbtiles"));
    }

    @Test
    public void theSetupScreensShowWhatTheDroneReportsAndItsMissionMakesIgnisDrop() throws Exception {
        // Saved before tcpDrone restarts the app, so the app starts with the payload enabled.
        app.preferences.prefs.edit().putBoolean("payload_enabled", true).commit();
        Socket drone = tcpDrone();
        OutputStream out = drone.getOutputStream();
        out.write(heartbeat(0x04040000L)); // AUTO.MISSION
        // Health lacks bit 2, which present and enabled both have, so one sensor reads as failing,
        // and the screen must show it as 3D_MAG error.
        out.write(mavlink(1, SysStatus.builder().onboardControlSensorsPresent(EnumValue.create(0b100111))
                .onboardControlSensorsEnabled(EnumValue.create(0b100111)).onboardControlSensorsHealth(EnumValue.create(0b100011)).build()));
        out.write(mavlink(1, Statustext.builder().text("Preflight fail").build()));
        // Messages from components 1, 154 and 42 must get different labels: none, Gimbal, and
        // 1.42.
        out.write(mavlink(154, Statustext.builder().text("Motors on").build()));
        out.write(mavlink(100, CameraInformation.builder().vendorName("Workswell".getBytes()).modelName("WIRIS Pro".getBytes()).build()));
        out.write(mavlink(42, Statustext.builder().text("Hello").build()));
        Px4SetupActivity setup = open(Px4SetupActivity.class);
        // Hello is sent last, so once it is the status text every earlier message has been read.
        waitFor(() -> app.mavlinkDrone.statusText.equals("Hello"));
        // No position has been sent yet.
        assertTrue(Double.isNaN(app.mavlinkDrone.getDroneLatitude()));
        setup.diagnosticsRow.performClick();
        waitFor(() -> text(setup).contains("3D_MAG error\n"));
        assertTrue(text(setup).matches("(?s).*On the ground\nDiagnostics\n1 errors\n3D_MAG error\n\\S+ Preflight fail\n"
                + "\\S+ Gimbal - Motors on\n\\S+ 1.42 - Hello\nWorkswell Camera Config\nNo video feed\nCompass \\(Magnetometer\\)\nMagnetometer error\n.*"));
        Px4AdvancedConfigActivity advanced = open(Px4AdvancedConfigActivity.class);
        assertTrue(text(advanced).matches("(?s).*4 devices\n.*MAVLink address: 1.100: Workswell WIRIS Pro\n.*"));
        // Backdates one tracked device's last message by 5 s, so the advanced screen later lists 3
        // devices instead of 4.
        app.mavlinkDrone.mavLinkProtocol.communicationsTracker.lastTimeReceivedMessage[3] -= 5000;

        // Latitudes are in degrees times 10^7: the drone is at 46.3 and home at 46.3001, about 11
        // m apart.
        out.write(mavlink(1, GlobalPositionInt.builder().lat(463000000).lon(75000000).build()));
        out.write(mavlink(1, HomePosition.builder().latitude(463001000).longitude(75000000).build()));
        out.write(mavlink(1, ExtendedSysState.builder().landedState(MavLandedState.MAV_LANDED_STATE_IN_AIR).build()));
        // In the air with waypoint 0 reached, the app must start dropping; the tunnel message from
        // component 2 is the payload's packet.
        out.write(mavlink(1, MissionItemReached.builder().seq(0).build()));
        out.write(mavlink(2, Tunnel.builder().payloadLength(1).payload(new byte[1]).build()));
        waitFor(() -> app.payload.ignis.dropping);
        waitFor(() -> text(advanced).matches("(?s).*3 devices\n.*MAVLink address 1.154\n.*"));
        // Reads what the app sent and skips messages until the first tunnel message, which must
        // start with the drop command byte 1.
        MavlinkConnection fromApp = MavlinkConnection.create(drone.getInputStream(), null);
        Object command;
        while (!((command = fromApp.next().getPayload()) instanceof Tunnel)) ;
        assertEquals(1, ((Tunnel) command).payload()[0]);
        // The packet from component 2 must make the payload count as connected.
        assertTrue(text(open(PayloadConnectionActivity.class)).contains("Connected: true"));
        // Switching mode and landing must stop the drop and end the flight, leaving exactly one
        // flight log that the browser lists.
        out.write(heartbeat(0x03000000L)); // POSCTL
        out.write(mavlink(1, ExtendedSysState.builder().landedState(MavLandedState.MAV_LANDED_STATE_ON_GROUND).build()));
        waitFor(() -> !app.payload.ignis.dropping && !app.mavlinkDrone.isFlying());
        String[] logs = StaticApp.garleNoFolder("FlightLogs").list();
        assertEquals(1, logs.length);
        assertTrue(text(open(FlightLogBrowserActivity.class)).contains(logs[0]));
    }

    @Test
    public void theUasIsActivatedOnlyOnItsMissionNearHome() {
        WaypointsManager manager = new WaypointsManager();
        // Each row gives following, waypoints reached, latitude and the expected result; home is
        // 11 m away, within the 2000 m limit, except at 46.4, about 11 km away.
        for (Object[] state : new Object[][]{{true, 1, 46.3001, true}, {false, 1, 46.3001, false}, {true, 0, 46.3001, false}, {true, 1, 46.4, false}}) {
            manager.notifyUasState(46.3, 7.5, 30, (double) state[2], 7.5, 2000, 0, 0, 0, 0, (boolean) state[0], (int) state[1]);
            assertEquals(state[3], manager.isUasActivated());
        }
    }

    interface Drone {
        void send() throws Exception;
    }

    void connects(Class<?> link, Drone drone) throws InterruptedException {
        assertEquals(link, app.mavlinkDrone.getClass());
        // Calls send at each step until the status ends in ": connected", ignoring failures such
        // as a receive that times out before the app has sent anything.
        waitFor(() -> {
            try {
                drone.send();
            } catch (Exception notYet) {
            }
            return app.mavlinkDrone.connectionStatus.endsWith(": connected");
        });
    }

    @Test
    public void udpSendsToTheSavedAddressAndRndisUsbListensOnTheSavedPort() throws Exception {
        DatagramSocket drone = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        // A 20 ms timeout keeps each receive short so waitFor can keep stepping.
        drone.setSoTimeout(20);
        DatagramPacket fromApp = new DatagramPacket(new byte[300], 300);
        save("pixhawk_udp_address", "127.0.0.1");
        save("pixhawk_udp_port", drone.getLocalPort());
        restart(3);
        connects(MavlinkDroneUdp.class, () -> {
            // Receiving first gives the app's address, and the heartbeat is then sent back to it.
            drone.receive(fromApp);
            drone.send(new DatagramPacket(heartbeat, heartbeat.length, fromApp.getSocketAddress()));
        });
        int port = drone.getLocalPort();
        // Closing frees the port for the RNDIS link, which listens on the same saved port.
        drone.close();
        restart(6);
        // Each attempt sends the heartbeat from a new socket to that port.
        connects(MavlinkDroneRndisUsb.class, () -> new DatagramSocket().send(new DatagramPacket(heartbeat, heartbeat.length, InetAddress.getLoopbackAddress(), port)));
    }

    void usb(int connectionType, Class<?> link) throws Exception {
        // The device has one configuration with one interface holding an in and an out bulk
        // endpoint.
        UsbInterface serial = new UsbInterface(1, 0, null, 10, 0, 0);
        serial.setEndpoints(new Parcelable[]{new UsbEndpoint(0x81, 2, 64, 0), new UsbEndpoint(1, 2, 64, 0)}); // bulk in and out
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0, 0);
        configuration.setInterfaces(new Parcelable[]{serial});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x26ac, 0x11, 2, 0, 0, null, "PX4", "1",
                new UsbConfiguration[]{configuration}, null, false, false, false, false, false).build(new IUsbSerialReader.Default());
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
        // Type 1 saves the device under pixhawk_device_name and type 7 under video_source before
        // the restart.
        save(connectionType == 1 ? "pixhawk_device_name" : "video_source", device.getDeviceName());
        restart(connectionType);
        MavlinkDroneUsb usb = (MavlinkDroneUsb) app.mavlinkDrone;
        connects(link, () -> {
            // Robolectric ends a USB read once its whole buffer (64 bytes) is filled
            shadowOf(usb.usbConnection).writeIncomingData(new byte[64 - heartbeat.length]);
            shadowOf(usb.usbConnection).writeIncomingData(heartbeat);
        });
    }

    @Test
    public void usbOpensTheSavedDeviceAndTheVideoFeedsSerialDevice() throws Exception {
        // Runs twice: first the direct USB link, then the link shared with the video feed's serial
        // device.
        usb(1, MavlinkDroneUsb.class);
        usb(7, MavlinkDroneFromSharedVideoSerial.class);
    }

    @Test
    public void theSetupScreenShowsTheBluetoothLinkToTheBondedDeviceTheVideoSourceAndTheCameraFormats() throws Exception {
        // Video source type 3 with an RTSP address, which the setup screen shows later.
        save("video_source_type", 3);
        save("video_source", "rtsp://camera.local/main");
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("PX4 telemetry");
        // The bonded device's name matches the saved pixhawk_device_name, so restarting as type 2
        // can find it.
        shadowOf(adapter).setBondedDevices(Set.of(device));
        save("pixhawk_device_name", "PX4 telemetry");
        restart(2);
        // The heartbeat is queued on the device's serial socket before connecting, so connects
        // needs no sending of its own.
        shadowOf(device.createRfcommSocketToServiceRecord(MavlinkDroneBluetooth.SERIAL_PORT_PROFILE)).getInputStreamFeeder().write(heartbeat);
        connects(MavlinkDroneBluetooth.class, () -> {});
        Px4SetupActivity setup = open(Px4SetupActivity.class);
        // Every link row on both screens must start a screen that the package manager can resolve.
        for (Activity screen : List.of(setup, open(Px4AdvancedConfigActivity.class))) {
            ViewGroup rows = screen.findViewById(R.id.mavlink_settings);
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (rows.getChildAt(i) instanceof LinkRow row) {
                    row.performClick();
                    assertNotNull(app.getPackageManager().resolveActivity(shadowOf(screen).getNextStartedActivity(), 0));
                }
            }
        }
        assertEquals(app.bluetoothIcon, ((BitmapDrawable) setup.connectionRow.icon.getDrawable()).getBitmap());
        // The resolution row's description shows the current format, then its two option buttons
        // follow: 640 x 480 at 30 fps, and 1280 x 720.
        assertTrue(text(setup).contains("PX4 telemetry\nVideo Feed Connection\nrtsp://camera.local/main\nVideo Feed Resolution\n"
                + "640 x 480      30 fps\n640 x 480      30 fps\n1280 x 720\n"));
        ((ViewGroup) ((ViewGroup) setup.videoFeedInfoRow.getChildAt(3)).getChildAt(0)).getChildAt(1).performClick();
        // The click above picks button 1 of the resolution row's radio group, 1280 x 720; the
        // camera host must still be the RTSP address.
        assertEquals("rtsp://camera.local/main", app.cameraIpInterface.host);
        // The chosen size must be saved as width 1280 and height 720.
        assertEquals("1280 720", app.preferences.prefs.getString("video_width", "") + " " + app.preferences.prefs.getString("video_height", ""));
    }

    @Test
    public void theSimulatorStandsAtTheTabletAndTheLostLinkSliderSendsAndFollowsItsParameter() throws Exception {
        // Location permission lets the simulator read the tablet's last GPS fix, at latitude
        // 46.25.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location tablet = new Location(LocationManager.GPS_PROVIDER);
        tablet.setLatitude(46.25);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, tablet);
        restart(5);
        connects(MavlinkDroneSimulator.class, () -> {});
        // The simulated drone must start at the tablet's latitude.
        waitFor(() -> app.mavlinkDrone.getDroneLatitude() == 46.25);
        // Child 3 is the row's content, and its child 0 is the seek bar.
        SeekBar slider = (SeekBar) ((ViewGroup) open(Px4ProceduresSetupActivity.class).lostLinkTimeoutRow.getChildAt(3)).getChildAt(0);
        waitFor(() -> slider.getProgress() == 1);
        // Acts as a user move to 5, which the row forwards because it is not updating.
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 5, true);
        // The parameter must become 30 and the slider must stay at 5.
        waitFor(() -> app.mavlinkDrone.getParameter("COM_DL_LOSS_T").getLastValueS32(0) == 30 && slider.getProgress() == 5);
    }
}
