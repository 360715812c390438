/*
 * A row with a seek bar. The user's moves are passed to the callbacks, and update pulls the bar's
 * maximum and position from the callbacks.
 */
package com.garleno.sharedlibrary.expandable_row_list;

import android.widget.SeekBar;

public class SliderRow extends Row {
    private final SliderRowCallbacks callbacks;
    private final SeekBar seekBar;
    /**
     * True while update sets the bar, so changes made by the code are not reported back as moves.
     */
    private boolean updating;

    SliderRow(ExpandableRowListView list, String title, SliderRowCallbacks callbacks) {
        super(list, title, 4);
        this.callbacks = callbacks;
        content.addView(seekBar = new SeekBar(getContext()));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (!updating) {
                    callbacks.onProgressChanged(progress, fromUser ? 1 : 0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        update();
    }

    public void update() {
        updating = true;
        // The max is set first because setProgress clamps to the current max: going from max 10 to
        // 60 with progress 30 would otherwise leave the bar at 10.
        seekBar.setMax(callbacks.getCurrentMax());
        seekBar.setProgress(callbacks.getCurrentProgress());
        updating = false;
    }
}
