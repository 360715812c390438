/*
 * Keeps expandable rows in a vertical list. Each add method builds one kind of row, and the Row
 * constructor appends it here, so rows appear in the order the methods are called; the returned
 * row lets the caller update it later.
 */
package com.garleno.sharedlibrary.expandable_row_list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class ExpandableRowListView extends LinearLayout {
    public ExpandableRowListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public LinkRow addLinkRow(String title, LinkRowCallbacks callbacks) { return new LinkRow(this, title, callbacks); }

    public RadioButtonRow addRadioButtonRow(String title, ArrayList<String> options, RadioButtonRowCallbacks callbacks) {
        return new RadioButtonRow(this, title, options, callbacks);
    }

    /**
     * Type 0 ignores clicks, so a display row shows only its title, description and icon.
     */
    public Row addDisplayRow(String title) { return new Row(this, title, 0); }

    public TextArrayRow addTextArrayRow(String title, boolean expanded) { return new TextArrayRow(this, title, expanded); }

    public SliderRow addSliderRow(String title, SliderRowCallbacks callbacks) { return new SliderRow(this, title, callbacks); }
}
