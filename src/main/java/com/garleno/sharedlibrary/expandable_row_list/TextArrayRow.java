/*
 * A row whose content is a list of text lines set by index, which can start open.
 */
package com.garleno.sharedlibrary.expandable_row_list;

import android.util.TypedValue;
import android.widget.TextView;

public class TextArrayRow extends Row {
    TextArrayRow(ExpandableRowListView list, String title, boolean expanded) {
        super(list, title, 3);
        content.setVisibility(expanded ? VISIBLE : GONE);
    }

    public void setText(int index, String text, float size, int color, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, boolean bold, boolean centered) {
        while (content.getChildCount() <= index) {
            content.addView(new TextView(getContext()));
        }
        TextView line = (TextView) content.getChildAt(index);
        line.setText(text);
        // The size is in pixels, not scaled units.
        line.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        line.setTextColor(color);
        line.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }
}
