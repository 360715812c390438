/*
 * Holds the action a LinkRow runs on each click of the row.
 */
package com.garleno.sharedlibrary.expandable_row_list;

public abstract class LinkRowCallbacks {
    public abstract void onClick();
}
