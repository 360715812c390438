/*
 * Home screen that drives first-run setup and shows a one-line status. render() walks the setup in
 * order. Once the EULA is accepted it requests runtime permissions, and once none are missing it
 * opens the folder-permission screen. The status text names whichever step is still unfinished,
 * and otherwise shows the drone link's connection status. Each onClick method opens one feature
 * screen.
 */
package com.garleno.ignispixhawk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garleno.ignispixhawk.mavlink.MavlinkFlyActivity;
import com.garleno.ignispixhawk.mavlink.Px4SetupActivity;
import com.garleno.sharedlibrary.PeriodicRenderingActivity;
import com.garleno.sharedlibrary.RequestDaFolderPermissionActivity;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.logging.FlightLogBrowserActivity;
import com.garleno.sharedlibrary.offline_map_management.OfflineMapManagerActivity;
import com.garleno.sharedlibrary.offline_map_management.TransferOfflineMaps;
import com.garleno.sharedlibrary.overlays.OverlayActivity;
import com.garleno.sharedlibrary.payload.PayloadConnectionActivity;
import com.garleno.sharedlibrary.preferences.SettingsActivity;

public class MainActivity extends PeriodicRenderingActivity {
    /**
     * Read when the activity is constructed, so the application object must already be set up by
     * then.
     */
    IgnisPixhawkApplication app = IgnisPixhawkApplication.getInstance();

    TextView statusView;

    /**
     * Keeps the folder-permission screen from being launched on every render pass; it resets only
     * when a new activity instance is created.
     */
    boolean requestedGarleNoFolderPermission = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        statusView = findViewById(R.id.status);

        if (!app.agreedToEula()) {
            // Show End User License Agreement
            app.showAcceptEulaDialogue(this);
        }

        // Smaller version of logo
        ImageView backgroundImageView = findViewById(R.id.background_image);
        BitmapFactory.Options myOptions = new BitmapFactory.Options();
        // Decodes the logo at its stored pixel size instead of scaling it to the screen density.
        myOptions.inScaled = false;
        Bitmap backgroundImage = BitmapFactory.decodeResource(StaticApp.getContext().getResources(), R.drawable.logo_small, myOptions);
        backgroundImageView.setImageBitmap(backgroundImage);
    }

    @Override
    protected void render() {
        // Permissions are requested only after the EULA is accepted, and only while
        // requestedPermissions() reports false.
        if (app.agreedToEula()) {
            if (!app.requestedPermissions()) {
                app.requestPermissions(this);
            }
        }

        // Example: with all permissions granted, the flag false and no folder access, the screen
        // opens once. Later passes see the flag set and skip it, even if access is still missing.
        if (app.missingPermissions().isEmpty() && !requestedGarleNoFolderPermission && !app.hasGarleNoFolderPermission()) {
            startActivity(new Intent(this, RequestDaFolderPermissionActivity.class));
            requestedGarleNoFolderPermission = true;
        }

        if (statusView != null) {
            if (!app.missingPermissions().isEmpty()) {
                statusView.setText(StaticApp.getStr(R.string.missing_permissions));
            } else if (!app.cachedHasGarleNoFolderPermission) {
                statusView.setText(StaticApp.getStr(R.string.missing_da_folder_permission));
            } else {
                statusView.setText(app.mavlinkDrone.connectionStatus);
            }
        }
    }

    public void onClickFly(View view) {
        startActivity(new Intent(this, MavlinkFlyActivity.class));
    }

    public void onClickDroneSetup(View view) {
        startActivity(new Intent(this, Px4SetupActivity.class));
    }

    public void onClickIgnisSetup(View view) {
        startActivity(new Intent(this, PayloadConnectionActivity.class));
    }

    public void onClickFlightLogs(View view) {
        startActivity(new Intent(this, FlightLogBrowserActivity.class));
    }

    public void onClickDownloadMaps(View view) {
        TransferOfflineMaps.listAllFiles(this);
        startActivity(new Intent(this, OfflineMapManagerActivity.class));
    }

    public void onClickSettings(View view) {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    public void onClickOverlays(View view) {
        startActivity(new Intent(this, OverlayActivity.class));
    }
}
