/*
 * On creation, opens the system all-files-access screen for this package. The activity finishes on
 * a later resume once the folder check passes, and stays open otherwise.
 */
package com.garleno.sharedlibrary;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

public class RequestDaFolderPermissionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:" + getPackageName())));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked in onResume because it runs again when the user returns from the settings
        // screen.
        if (StaticApp.getInstance().hasGarleNoFolderPermission()) {
            finish();
        }
    }
}
