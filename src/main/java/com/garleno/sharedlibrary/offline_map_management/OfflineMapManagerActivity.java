/*
 * Shows the map file names from the last TransferOfflineMaps listing, one per line, or a notice
 * when that list is empty.
 */
package com.garleno.sharedlibrary.offline_map_management;

import com.garleno.sharedlibrary.TextScreenActivity;

public class OfflineMapManagerActivity extends TextScreenActivity {
    @Override
    protected String text() {
        return TransferOfflineMaps.files.isEmpty() ? "No offline maps" : String.join("\n", TransferOfflineMaps.files);
    }
}
