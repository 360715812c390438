/*
 * Runs one MAVLink link to a flight controller. The first update() starts a reader thread, which
 * calls the subclass's open() and queues every incoming message. Each update() then drains that
 * queue on the caller's thread, folds the messages into telemetry fields, sends a heartbeat about
 * once a second and rewrites connectionStatus. Outgoing payloads pass through a single-thread
 * executor, so callers never wait on I/O. Parameters are created on first request and filled from
 * PARAM_VALUE replies. Transports that work in chunks wrap themselves with connect().
 */
package com.garleno.ignispixhawk.mavlink;

import android.util.Log;

import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.preferences.Preferences;

import java.io.*;
import java.util.*;
import java.util.concurrent.*;

import io.dronefleet.mavlink.*;
import io.dronefleet.mavlink.common.*;
import io.dronefleet.mavlink.minimal.*;

/** A drone over MAVLink; a subclass opens the link. update() applies the messages that a reader thread queued. */
public abstract class MavlinkDrone {
    /**
     * These source ids are stamped on every packet that send() writes.
     */
    static final int GCS_SYSTEM_ID = 255, GCS_COMPONENT_ID = 190;
    /** PX4 custom mode: main mode AUTO (4) in bits 16-23, sub mode MISSION (4) in bits 24-31. */
    static final long PX4_AUTO_MISSION = 0x04040000L;

    /**
     * Rewritten on every update(), either with the reader's error or with the link name and its
     * connected or waiting state.
     */
    public String connectionStatus = "Connecting";
    public final MavLinkProtocol mavLinkProtocol = new MavLinkProtocol();
    /** Entry i names SYS_STATUS sensor bit i. */
    public final String[] sensorErrors = Arrays.stream(MavSysStatusSensor.values()).map(sensor -> sensor.name().replace("MAV_SYS_STATUS_", "").replace("SENSOR_", "")).toArray(String[]::new);
    /**
     * Raw SYS_STATUS bitmasks from the flight controller; all are zero until the first SYS_STATUS
     * arrives.
     */
    public long sensorsPresent, sensorsEnabled, sensorsHealthy;
    /**
     * Grows by one for each STATUSTEXT from any component, and nothing in this class trims it.
     */
    public final ArrayList<StatusMessage> allStatusMessages = new ArrayList<>();
    public String statusText = "";
    /**
     * Default ids; handle() uses the flight-controller and camera pairs to decide whose messages
     * it accepts.
     */
    public int systemIdOfFlightController = 1, componentIdOfFlightController = 1;
    public int systemIdOfCamera = 1, componentIdOfCamera = 100;
    public int systemIdOfGimbal = 1, componentIdOfGimbal = 154;
    /**
     * Wall-clock milliseconds of the camera's latest message, or 0 if none has arrived.
     */
    public long lastTimeReceivedCameraMessage;
    public String cameraVendorName, cameraModelName;
    public int rcChannelCount;
    /**
     * Every TUNNEL payload from any component, kept in arrival order.
     */
    public final ArrayList<Tunnel> tunnelPackets = new ArrayList<>();

    private final String linkName;
    /**
     * Hand-off from the reader thread to update(). Because the queue is lock-free, adding a
     * message never blocks the reader.
     */
    private final ConcurrentLinkedQueue<MavlinkMessage<?>> received = new ConcurrentLinkedQueue<>();
    /**
     * A single worker sends packets in the order send() was called.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    /**
     * Keyed by parameter id. Only ids already requested through getParameter() take PARAM_VALUE
     * updates.
     */
    private final HashMap<String, Parameter> parameters = new HashMap<>();
    /**
     * Written by the reader once open() returns and volatile so that update() and send() see it;
     * it is null until then.
     */
    private volatile MavlinkConnection connection;
    /**
     * Set by the reader when open() or a read throws, and from then on shown as connectionStatus.
     */
    private volatile String linkError;
    /**
     * Created once by the first update(). The field stays non-null, so the reader is never started
     * a second time.
     */
    private Thread reader;
    /**
     * Timestamps are in milliseconds. customMode is the custom mode word of the flight
     * controller's last heartbeat.
     */
    private long lastHeartbeatSent, lastHeartbeatReceived, customMode;
    private boolean flying;
    private int numWaypointsReached;
    /**
     * Each value is NaN until its message arrives, and the getters return it as is.
     */
    private double latitude = Double.NaN, longitude = Double.NaN, altitudeAboveHome = Double.NaN;
    private double homeLatitude = Double.NaN, homeLongitude = Double.NaN;
    private double velocityNorth = Double.NaN, velocityEast = Double.NaN, velocityDown = Double.NaN, yaw = Double.NaN;
    private double pressureHpa = Double.NaN;

    protected MavlinkDrone(String linkName) {
        this.linkName = linkName;
    }

    static Preferences preferences() { return StaticApp.getInstance().preferences; }

    /**
     * Runs on the reader thread and may block. A throw ends the reader and sets linkError.
     */
    protected abstract MavlinkConnection open() throws Exception;

    /**
     * Reader thread body. It opens the link, then loops on the blocking next() and queues each
     * message. Any exception, including end of stream, ends the loop with a one-line error.
     */
    private void read() {
        try {
            connection = open();
            while (true) {
                received.add(connection.next());
            }
        } catch (Exception e) {
            // Falls back to toString() when the exception has no message, for example
            // "java.io.EOFException".
            linkError = linkName + ": " + (e.getMessage() != null ? e.getMessage() : e.toString());
        }
    }

    /**
     * Call this repeatedly from one thread. Message-derived fields then change only on that
     * thread, and messages that arrive mid-loop are handled too, with the same now.
     */
    public void update() {
        if (reader == null) {
            reader = new Thread(this::read, linkName);
            reader.start();
        }
        long now = System.currentTimeMillis();
        for (MavlinkMessage<?> message; (message = received.poll()) != null; ) {
            handle(message, now);
        }
        // No heartbeat goes out before the link opens. The 1000 ms gate gives about one per second
        // while update() runs at least that often.
        if (connection != null && now - lastHeartbeatSent >= 1000) {
            lastHeartbeatSent = now;
            send(Heartbeat.builder().type(MavType.MAV_TYPE_GCS).autopilot(MavAutopilot.MAV_AUTOPILOT_INVALID).mavlinkVersion(3).build());
        }
        connectionStatus = linkError != null ? linkError : linkName + (isConnected() ? ": connected" : ": waiting for the flight controller");
    }

    /**
     * Every message updates the component tracker. Camera, STATUSTEXT and TUNNEL handling accepts
     * their sources as shown, but every branch after the filter applies only to flight-controller
     * messages.
     */
    void handle(MavlinkMessage<?> message, long now) {
        int systemId = message.getOriginSystemId(), componentId = message.getOriginComponentId();
        Object payload = message.getPayload();
        mavLinkProtocol.communicationsTracker.noteMessage(systemId, componentId, now);
        if (systemId == systemIdOfCamera && componentId == componentIdOfCamera) {
            lastTimeReceivedCameraMessage = now;
            if (payload instanceof CameraInformation information) {
                // The name fields are fixed-size byte arrays; trim() removes trailing NUL padding
                // as well, since it strips every char up to U+0020.
                cameraVendorName = new String(information.vendorName()).trim();
                cameraModelName = new String(information.modelName()).trim();
            }
        }
        if (payload instanceof Statustext text) {
            allStatusMessages.add(new StatusMessage(systemId, componentId, text.text()));
            statusText = text.text();
        } else if (payload instanceof Tunnel tunnel) {
            tunnelPackets.add(tunnel);
        } else if (systemId != systemIdOfFlightController || componentId != componentIdOfFlightController) {
            return;
        } else if (payload instanceof Heartbeat heartbeat) {
            lastHeartbeatReceived = now;
            customMode = heartbeat.customMode();
        } else if (payload instanceof SysStatus status) {
            sensorsPresent = status.onboardControlSensorsPresent().value();
            sensorsEnabled = status.onboardControlSensorsEnabled().value();
            sensorsHealthy = status.onboardControlSensorsHealth().value();
        } else if (payload instanceof GlobalPositionInt position) {
            // GLOBAL_POSITION_INT scales are degrees ×1e7, millimetres and cm/s. For example,
            // relativeAlt 12345 gives 12.345 m.
            latitude = position.lat() / 1e7;
            longitude = position.lon() / 1e7;
            altitudeAboveHome = position.relativeAlt() / 1000.0;
            velocityNorth = position.vx() / 100.0;
            velocityEast = position.vy() / 100.0;
            velocityDown = position.vz() / 100.0;
            // Heading is in centidegrees, so 9000 gives 90.0. The value 65535 is MAVLink's
            // "unknown" and becomes NaN.
            yaw = position.hdg() == 65535 ? Double.NaN : position.hdg() / 100.0;
        } else if (payload instanceof HomePosition home) {
            homeLatitude = home.latitude() / 1e7;
            homeLongitude = home.longitude() / 1e7;
        } else if (payload instanceof ExtendedSysState state) {
            // Every landed state other than IN_AIR, including takeoff and landing, counts as not
            // flying.
            flying = state.landedState().entry() == MavLandedState.MAV_LANDED_STATE_IN_AIR;
        } else if (payload instanceof MissionItemReached reached) {
            // seq is zero-based, so reaching item 2 means 3 reached. max keeps the count from
            // falling if an older item is reported again.
            numWaypointsReached = Math.max(numWaypointsReached, reached.seq() + 1);
        } else if (payload instanceof ScaledPressure pressure) {
            // press_abs is in hPa, the input to getSensitiveAltitude().
            pressureHpa = pressure.pressAbs();
        } else if (payload instanceof RcChannels channels) {
            rcChannelCount = channels.chancount();
        } else if (payload instanceof ParamValue value && parameters.containsKey(value.paramId())) {
            // The float field carries int32 bits, so the raw bit pattern is kept. For example, an
            // int 10 arrives as the float whose bits are 0x0000000A.
            parameters.get(value.paramId()).lastValueS32 = Float.floatToRawIntBits(value.paramValue());
        }
    }

    /**
     * The payload is dropped while no link is open. The connection is read once, so the queued
     * task uses the same one even if the field changes. Write errors are only logged.
     */
    public void send(Object payload) {
        MavlinkConnection openConnection = connection;
        if (openConnection != null) {
            sender.execute(() -> {
                try {
                    openConnection.send2(GCS_SYSTEM_ID, GCS_COMPONENT_ID, payload);
                } catch (IOException e) {
                    Log.e("mavlink", linkName, e);
                }
            });
        }
    }

    /**
     * The first call for a name creates the Parameter and requests its value; index -1 means look
     * up by id. Later calls return the same object and send no new request. A request made before
     * the link opens is not sent.
     */
    public Parameter getParameter(String name) {
        return parameters.computeIfAbsent(name, key -> {
            send(ParamRequestRead.builder().targetSystem(systemIdOfFlightController).targetComponent(componentIdOfFlightController)
                    .paramId(key).paramIndex(-1).build());
            return new Parameter(this, key);
        });
    }

    /**
     * True within 3 s of the last flight-controller heartbeat. It is false at start, because
     * lastHeartbeatReceived is 0.
     */
    public boolean isConnected() { return System.currentTimeMillis() - lastHeartbeatReceived < 3000; }

    public String overallStatus() { return !isConnected() ? "Disconnected" : isFlying() ? "Flying" : "On the ground"; }

    public boolean isFlying() { return flying; }

    /**
     * Compares only the upper 16 bits. For example, 0x04040000 gives true and 0x03040000 gives
     * false.
     */
    public boolean isFollowingWaypoints() { return (customMode & 0xFFFF0000L) == PX4_AUTO_MISSION; }

    public int getNumWaypointsReached() { return numWaypointsReached; }
    public double getDroneLatitude() { return latitude; }
    public double getDroneLongitude() { return longitude; }
    public double getHomeLatitude() { return homeLatitude; }
    public double getHomeLongitude() { return homeLongitude; }
    public double getVelocityNorth() { return velocityNorth; }
    public double getVelocityEast() { return velocityEast; }
    public double getVelocityDown() { return velocityDown; }
    public double getYaw() { return yaw; }
    public double getAltitudeAboveReferenceLocation() { return altitudeAboveHome; }

    /** Pressure altitude in metres for the QNH in hPa. */
    public double getSensitiveAltitude(double qnh) { return 44330.0 * (1 - Math.pow(pressureHpa / qnh, 1 / 5.255)); }

    /** A link that carries data in chunks (datagrams, USB transfers). */
    interface ChunkLink {
        /**
         * Blocks until data arrives. An empty array is allowed; the stream simply asks again.
         */
        byte[] receiveChunk() throws IOException;

        void sendChunk(byte[] data, int length) throws IOException;
    }

    /**
     * Adapts a ChunkLink to the streams the MAVLink library takes. Reads are served byte by byte
     * from the current chunk, fetching another when it runs out. Writes collect in a buffer until
     * flush() sends them as one chunk.
     */
    static MavlinkConnection connect(ChunkLink link) {
        InputStream in = new InputStream() {
            byte[] chunk = new byte[0];
            int position;

            @Override
            public int read() throws IOException {
                // A loop rather than an if, so empty chunks are skipped instead of being indexed
                // past their end.
                while (position >= chunk.length) {
                    chunk = link.receiveChunk();
                    position = 0;
                }
                // The mask keeps the result in 0..255, so byte 0xFF is not returned as -1, which
                // means end of stream.
                return chunk[position++] & 0xFF;
            }
        };
        // A packet is written whole, then flushed
        OutputStream out = new ByteArrayOutputStream() {
            @Override
            public void flush() throws IOException {
                // buf can be longer than what was written, so only count bytes go out, and reset()
                // starts the next packet empty.
                link.sendChunk(buf, count);
                reset();
            }
        };
        return MavlinkConnection.create(in, out);
    }

    public static class StatusMessage {
        /**
         * The wall-clock time when the object is built, as HH:MM:SS followed by a space.
         */
        public final String formattedDatePrefix = String.format("%tT ", System.currentTimeMillis());
        public final int systemId, componentId;
        public final String message;

        StatusMessage(int systemId, int componentId, String message) {
            this.systemId = systemId;
            this.componentId = componentId;
            this.message = message;
        }
    }

    public static class MavLinkProtocol {
        public final CommunicationsTracker communicationsTracker = new CommunicationsTracker();

        /**
         * Tracks up to 256 distinct system/component pairs in first-seen order, each with the time
         * of its latest message.
         */
        public static class CommunicationsTracker {
            public int numSystemsAndComponentsTracked;
            public final int[] systemAndComponentIds = new int[256];
            public final long[] lastTimeReceivedMessage = new long[256];

            void noteMessage(int systemId, int componentId, long time) {
                int i = 0;
                // Linear search for the key systemId<<8|componentId. For example, system 1 and
                // component 100 give 356.
                while (i < numSystemsAndComponentsTracked && systemAndComponentIds[i] != (systemId << 8 | componentId)) {
                    i++;
                }
                // When the search ends at the count, the pair is new and is appended. With 256
                // pairs already tracked, a new pair is ignored.
                if (i < 256) {
                    systemAndComponentIds[i] = systemId << 8 | componentId;
                    lastTimeReceivedMessage[i] = time;
                    numSystemsAndComponentsTracked = Math.max(numSystemsAndComponentsTracked, i + 1);
                }
            }
        }
    }
}
