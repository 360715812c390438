/*
 * Base for screens that show one TextView holding the subclass's text(), refreshed every 100 ms
 * while resumed.
 */
package com.garleno.sharedlibrary;

import android.os.Bundle;
import android.widget.TextView;

public abstract class TextScreenActivity extends PeriodicRenderingActivity {
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is created in onCreate, before the first tick after onResume, so render()
        // always has a view to write to.
        setContentView(textView = new TextView(this));
    }

    @Override
    protected void render() {
        textView.setText(text());
    }

    protected abstract String text();
}
