/*
 * Base row: a vertical layout of icon, title, description and a content area, which appends itself
 * to its list when built. A click toggles the content unless the type is 0, and subclasses either
 * fill the content or override the click.
 */
package com.garleno.sharedlibrary.expandable_row_list;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.*;

/** Content that a click shows or hides. Types: 0 display, 1 link, 2 radio choice, 3 text, 4 slider. */
public class Row extends LinearLayout {
    public final ImageView icon = new ImageView(getContext());
    public final TextView description = new TextView(getContext());
    protected final LinearLayout content = new LinearLayout(getContext());
    int type;

    Row(ExpandableRowListView list, String title, int type) {
        super(list.getContext());
        this.type = type;
        setOrientation(VERTICAL);
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextSize(20);
        // Child order is fixed as icon 0, title 1, description 2 and content 3, and callers reach
        // the content as child 3.
        addView(icon);
        addView(titleView);
        addView(description);
        addView(content);
        content.setOrientation(VERTICAL);
        content.setVisibility(GONE);
        icon.setVisibility(GONE);
        setOnClickListener(view -> onRowClick());
        // Because the row adds itself here, constructing a row is what places it in the list.
        list.addView(this);
    }

    void onRowClick() {
        if (type != 0) {
            content.setVisibility(expanded() ? GONE : VISIBLE);
        }
    }

    public void setDescription(String text) {
        description.setText(text);
    }

    public void setIcon(Bitmap bitmap) {
        icon.setImageBitmap(bitmap);
        // A null bitmap hides the icon so that it takes no space.
        icon.setVisibility(bitmap == null ? GONE : VISIBLE);
    }

    public void addButton(String text, int id, View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setId(id);
        button.setOnClickListener(listener);
        content.addView(button);
    }

    public boolean expanded() { return content.getVisibility() == VISIBLE; }

    /**
     * Changing to type 0 also collapses the row, because a type 0 row can no longer be toggled
     * open.
     */
    public void changeType(int newType) {
        type = newType;
        if (newType == 0) {
            content.setVisibility(GONE);
        }
    }
}
