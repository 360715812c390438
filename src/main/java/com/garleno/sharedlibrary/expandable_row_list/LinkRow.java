/*
 * A row whose click runs its callback instead of showing or hiding content, because onRowClick is
 * overridden without checking the type.
 */
package com.garleno.sharedlibrary.expandable_row_list;


public class LinkRow extends Row {
    private final LinkRowCallbacks callbacks;

    LinkRow(ExpandableRowListView list, String title, LinkRowCallbacks callbacks) {
        super(list, title, 1);
        this.callbacks = callbacks;
    }

    @Override
    void onRowClick() {
        callbacks.onClick();
    }
}
