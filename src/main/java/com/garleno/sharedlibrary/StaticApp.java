/*
 * Application subclass that stores itself in a static field during onCreate. Any code can then
 * reach the context, preferences and shared objects through getInstance() or getContext(), which
 * return null before onCreate. It also shows the EULA dialogue, requests location and Bluetooth
 * connect permissions, and checks access to the GarleNo folder on external storage.
 */
package com.garleno.sharedlibrary;

import android.Manifest;
import android.app.*;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.*;
import android.os.Environment;

import com.garleno.sharedlibrary.logging.FlightLogger;
import com.garleno.sharedlibrary.overlays.AdsbOverlay;
import com.garleno.sharedlibrary.payload.Payload;
import com.garleno.sharedlibrary.preferences.Preferences;
import com.garleno.sharedlibrary.waypoints.WaypointsManager;

import java.io.File;
import java.util.ArrayList;

public class StaticApp extends Application {
    /**
     * Set in onCreate; null before that.
     */
    protected static StaticApp instance;

    public Preferences preferences;
    public boolean isPixhawkApp;
    public Class<?> mainActivityClass;
    public Bitmap usbIcon, bluetoothIcon, ipIcon;
    /**
     * The last result of hasGarleNoFolderPermission(), updated only when that method runs.
     */
    public boolean cachedHasGarleNoFolderPermission;
    public Payload payload;
    public WaypointsManager waypointsManager;
    public AdsbOverlay adsbOverlay;
    public FlightLogger flightLogger;
    /**
     * Becomes true on the first requestPermissions() call, whether or not anything was missing or
     * granted.
     */
    boolean requestedPermissions;

    public static StaticApp getInstance() { return instance; }

    public static Context getContext() { return instance; }

    public static String getStr(int id) { return instance.getString(id); }

    /**
     * For example, garleNoFolder("logs") gives a GarleNo/logs path under external storage.
     */
    public static File garleNoFolder(String name) {
        return new File(new File(Environment.getExternalStorageDirectory(), "GarleNo"), name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the objects below are built, so their constructors can already use
        // getInstance() and getContext().
        instance = this;
        preferences = new Preferences(this);
        usbIcon = BitmapFactory.decodeResource(getResources(), R.drawable.usb_icon);
        bluetoothIcon = BitmapFactory.decodeResource(getResources(), R.drawable.bluetooth_icon);
        ipIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ip_icon);
        payload = new Payload();
        waypointsManager = new WaypointsManager();
        adsbOverlay = new AdsbOverlay();
        flightLogger = new FlightLogger();
    }

    /**
     * False until Accept in showAcceptEulaDialogue stores true; the default applies when nothing
     * was stored.
     */
    public boolean agreedToEula() { return preferences.prefs.getBoolean("agreed_to_eula", false); }

    /**
     * Not cancellable, so only a button closes it. Accept saves the flag asynchronously with
     * apply(), and Decline finishes the given activity.
     */
    public void showAcceptEulaDialogue(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.eula)
                .setCancelable(false)
                .setPositiveButton("Accept", (dialog, which) -> preferences.prefs.edit().putBoolean("agreed_to_eula", true).apply())
                .setNegativeButton("Decline", (dialog, which) -> activity.finish())
                .show();
    }

    public boolean requestedPermissions() { return requestedPermissions; }

    /**
     * Only missing permissions are requested, with request code 0, and the result goes to the
     * given activity.
     */
    public void requestPermissions(Activity activity) {
        requestedPermissions = true;
        ArrayList<String> missing = missingPermissions();
        if (!missing.isEmpty()) {
            activity.requestPermissions(missing.toArray(new String[0]), 0);
        }
    }

    /**
     * Lists fine location and Bluetooth connect, in that order, if not granted; the list is empty
     * when both are held.
     */
    public ArrayList<String> missingPermissions() {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT}) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /**
     * Requires all-files access and a folder that exists or can be created. mkdirs() runs only
     * when the folder is not a directory already, and the result is cached.
     */
    public boolean hasGarleNoFolderPermission() {
        File folder = garleNoFolder("");
        cachedHasGarleNoFolderPermission = Environment.isExternalStorageManager() && (folder.isDirectory() || folder.mkdirs());
        return cachedHasGarleNoFolderPermission;
    }

    /**
     * False when the preference was never written.
     */
    public boolean isPayloadEnabled() { return preferences.prefs.getBoolean("payload_enabled", false); }
}
