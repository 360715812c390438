/*
 * Opens MAVLink over a Bluetooth RFCOMM serial socket to the bonded device whose name matches the
 * stored device name. The name is read once for the link label and again in open().
 */
package com.garleno.ignispixhawk.mavlink;

import android.bluetooth.*;

import com.garleno.sharedlibrary.StaticApp;

import java.io.IOException;
import java.util.UUID;

import io.dronefleet.mavlink.MavlinkConnection;

public class MavlinkDroneBluetooth extends MavlinkDrone {
    /**
     * The standard Serial Port Profile service UUID.
     */
    static final UUID SERIAL_PORT_PROFILE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public MavlinkDroneBluetooth() {
        super("Bluetooth " + preferences().getPixhawkDeviceName());
    }

    @Override
    protected MavlinkConnection open() throws IOException {
        String name = preferences().getPixhawkDeviceName();
        for (BluetoothDevice device : StaticApp.getContext().getSystemService(BluetoothManager.class).getAdapter().getBondedDevices()) {
            if (name.equals(device.getName())) {
                BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_PROFILE);
                // Blocks the reader thread until connected; a failure becomes linkError.
                socket.connect();
                return MavlinkConnection.create(socket.getInputStream(), socket.getOutputStream());
            }
        }
        // Also reached when nothing is bonded, because only bonded devices are searched.
        throw new IOException("no bonded device of that name");
    }
}
