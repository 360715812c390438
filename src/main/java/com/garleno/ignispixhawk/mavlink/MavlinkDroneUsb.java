/*
 * USB serial link. open() finds the attached device by name, claims its last interface, takes its
 * IN and OUT endpoints, then wraps this object with connect(). Reads queue one asynchronous
 * request per chunk and wait for it; writes are blocking bulk transfers with a one-second timeout.
 * Reads run on the reader thread and writes on the send executor.
 */
package com.garleno.ignispixhawk.mavlink;

import android.hardware.usb.*;

import com.garleno.sharedlibrary.StaticApp;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import io.dronefleet.mavlink.MavlinkConnection;

public class MavlinkDroneUsb extends MavlinkDrone implements MavlinkDrone.ChunkLink {
    /**
     * A key of UsbManager.getDeviceList(), which is the system's device name for the attached
     * device.
     */
    final String deviceName;
    UsbDeviceConnection usbConnection;
    UsbEndpoint in, out;
    /**
     * A single request, bound to the IN endpoint in open() and queued again for every read.
     */
    final UsbRequest request = new UsbRequest();

    public MavlinkDroneUsb() {
        this(preferences().getPixhawkDeviceName());
    }

    MavlinkDroneUsb(String deviceName) {
        super("USB " + deviceName);
        this.deviceName = deviceName;
    }

    @Override
    protected MavlinkConnection open() throws IOException {
        UsbManager manager = StaticApp.getContext().getSystemService(UsbManager.class);
        UsbDevice device = manager.getDeviceList().get(deviceName);
        // openDevice returns null without USB permission, so a missing device and a denied one
        // give the same error.
        usbConnection = device == null ? null : manager.openDevice(device);
        if (usbConnection == null) {
            throw new IOException("not attached or not allowed");
        }
        // The serial data interface (the last one) has the bulk endpoints
        UsbInterface data = device.getInterface(device.getInterfaceCount() - 1);
        usbConnection.claimInterface(data, true);
        // Every endpoint that is not IN is taken as OUT; if there are several of a kind, the last
        // one wins.
        for (int i = 0; i < data.getEndpointCount(); i++) {
            if (data.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_IN) {
                in = data.getEndpoint(i);
            } else {
                out = data.getEndpoint(i);
            }
        }
        request.initialize(usbConnection, in);
        return connect(this);
    }

    @Override
    public byte[] receiveChunk() throws IOException {
        // One maximum-size packet per read, for example 64 bytes on a full-speed bulk endpoint;
        // the stream from connect() stitches frames across chunks.
        ByteBuffer buffer = ByteBuffer.allocate(in.getMaxPacketSize());
        // requestWait() returns the finished request, or null on error; the buffer position then
        // holds the byte count.
        if (!request.queue(buffer) || usbConnection.requestWait() == null) {
            throw new IOException("USB read failed");
        }
        return Arrays.copyOf(buffer.array(), buffer.position());
    }

    @Override
    public void sendChunk(byte[] data, int length) throws IOException {
        // A negative result means an error or a timeout after 1000 ms; send() only logs the
        // exception.
        if (usbConnection.bulkTransfer(out, data, length, 1000) < 0) {
            throw new IOException("USB write failed");
        }
    }
}
