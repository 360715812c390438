/*
 * Lists the Maps folder into one shared static list, which each call refills and returns.
 */
package com.garleno.sharedlibrary.offline_map_management;

import android.content.Context;

import com.garleno.sharedlibrary.StaticApp;

import java.util.*;

public class TransferOfflineMaps {
    public static final ArrayList<String> files = new ArrayList<>();

    public static ArrayList<String> listAllFiles(Context context) {
        String[] names = StaticApp.garleNoFolder("Maps").list();
        files.clear();
        // File.list gives null for a missing folder, and that becomes an empty list.
        files.addAll(Arrays.asList(names != null ? names : new String[0]));
        return files;
    }
}
