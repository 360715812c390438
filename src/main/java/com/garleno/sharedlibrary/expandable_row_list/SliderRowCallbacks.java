/*
 * Receives slider moves, with fromUser given as 1 or 0, and supplies the bar's maximum and
 * position.
 */
package com.garleno.sharedlibrary.expandable_row_list;

public abstract class SliderRowCallbacks {
    public abstract void onProgressChanged(int progress, int fromUser);

    public abstract int getCurrentMax();

    public abstract int getCurrentProgress();
}
