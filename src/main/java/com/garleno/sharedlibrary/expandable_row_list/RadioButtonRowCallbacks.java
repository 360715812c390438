/*
 * Reports a chosen option by index and text, and gives the current value among the listed options.
 */
package com.garleno.sharedlibrary.expandable_row_list;

import java.util.ArrayList;

public abstract class RadioButtonRowCallbacks {
    public abstract void onSelect(int index, String option);

    public abstract String getCurrentValue(ArrayList<String> options);
}
