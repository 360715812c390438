/*
 * Runs the app on a fresh Robolectric device and gives tests helpers to change its saved
 * connection and restart it, feed it MAVLink bytes, use the main screen as an agreeing user, and
 * read back what a screen shows. Each test begins with newDevice. step and waitFor advance the
 * main looper and real time together, so threads the app starts can progress between checks.
 */
package com.garleno.ignispixhawk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.*;
import android.os.Process;
import android.view.*;
import android.widget.TextView;

import com.garleno.ignispixhawk.mavlink.MavlinkDroneTcp;
import com.garleno.sharedlibrary.RequestDaFolderPermissionActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.ByteArrayOutputStream;
import java.net.*;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

import io.dronefleet.mavlink.MavlinkConnection;
import io.dronefleet.mavlink.minimal.Heartbeat;

/** The app on a new device under Robolectric, and ways to use it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected IgnisPixhawkApplication app;

    @Before
    public void newDevice() {
        app = IgnisPixhawkApplication.getInstance();
        // Gives the device external storage for the app's folders.
        ShadowEnvironment.addExternalDir("storage");
        // Maps this process's uid to the app's package, which the app-op setting below names.
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        // Starts without all-files access, so the app has to ask for its folder.
        allFilesAccess(AppOpsManager.MODE_DEFAULT);
    }

    void allFilesAccess(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), mode);
    }

    public void save(String key, Object value) {
        // Values are saved as strings, which is how Preferences reads them, and commit writes at
        // once so a restart sees them.
        app.preferences.prefs.edit().putString(key, String.valueOf(value)).commit();
    }

    public void restart(int connectionType) {
        save("pixhawk_connection_type", connectionType);
        // onCreate rebuilds the app's state with the newly saved connection type.
        app.onCreate();
    }

    public static void step() throws InterruptedException {
        // Runs 50 ms of queued main-thread work, then sleeps 20 ms of real time for background
        // threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(20);
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Checks the condition before each step and fails after 5 s.
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); step()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    public static byte[] mavlink(int componentId, Object payload) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // No input stream is needed for sending; the frame comes from system 1 and the given
        // component.
        MavlinkConnection.create(null, out).send2(1, componentId, payload);
        return out.toByteArray();
    }

    public static byte[] heartbeat(long px4Mode) throws Exception {
        return mavlink(1, Heartbeat.builder().customMode(px4Mode).build());
    }

    public Socket tcpDrone() throws Exception {
        // Port 0 picks a free loopback port, and the app is pointed at it and restarted as
        // connection type 4.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        save("pixhawk_udp_address", "127.0.0.1");
        save("pixhawk_udp_port", server.getLocalPort());
        restart(4);
        assertTrue(app.mavlinkDrone instanceof MavlinkDroneTcp);
        // The step lets the app start connecting before accept waits for it.
        step();
        return server.accept();
    }

    /** Uses the main screen, allowing what it asks; returns and prints each new status line. */
    public List<String> use(int seconds) throws InterruptedException {
        MainActivity main = open(MainActivity.class);
        // The empty first entry makes the first real status count as new, and subList drops it at
        // the end.
        List<String> statuses = new ArrayList<>(List.of(""));
        for (long end = System.currentTimeMillis() + 1000L * seconds; System.currentTimeMillis() < end; step()) {
            AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
            if (eula.isShowing()) {
                eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
            if (shadowOf(main).getLastRequestedPermission() != null) {
                shadowOf(app).grantPermissions(shadowOf(main).getLastRequestedPermission().requestedPermissions);
            }
            Intent next = shadowOf(main).getNextStartedActivity();
            // A started screen with a component is the folder request: all-files access is
            // granted, and that screen must finish at once.
            if (next != null && next.getComponent() != null) { // the folder screen
                allFilesAccess(AppOpsManager.MODE_ALLOWED);
                assertTrue(Robolectric.buildActivity(RequestDaFolderPermissionActivity.class, next).setup().get().isFinishing());
            }
            String status = main.statusView.getText().toString();
            if (!status.equals(statuses.get(statuses.size() - 1))) {
                statuses.add(status);
                System.out.println("Status: " + status);
            }
        }
        return statuses.subList(1, statuses.size());
    }

    public static <T extends Activity> T open(Class<T> screen) throws InterruptedException {
        T activity = Robolectric.buildActivity(screen).setup().get();
        step();
        return activity;
    }

    /** What a screen shows, a line a text. */
    public static String text(Activity screen) {
        return text(screen.getWindow().getDecorView());
    }

    public static String text(View view) {
        // Walks depth-first: each TextView, buttons included, adds its text and a newline, in
        // child order.
        String text = view instanceof TextView textView ? textView.getText() + "\n" : "";
        for (int i = 0; view instanceof ViewGroup group && i < group.getChildCount(); i++) {
            text += text(group.getChildAt(i));
        }
        return text;
    }
}
