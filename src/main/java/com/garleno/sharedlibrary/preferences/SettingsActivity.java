package com.garleno.sharedlibrary.preferences;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.garleno.sharedlibrary.R;

/** Settings from an XML file: the app's own, or another screen's. */
public class SettingsActivity extends PreferenceActivity {
    protected int preferencesXml = R.xml.settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(preferencesXml);
    }
}
