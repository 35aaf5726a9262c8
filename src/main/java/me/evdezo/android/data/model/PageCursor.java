/*
 * Immutable holder for a single cursor string, set at construction.
 */
package me.evdezo.android.data.model;

public class PageCursor {
    private String cursor;

    public PageCursor(String cursor) {
        this.cursor = cursor;
    }

    public String getCursor() {
        return cursor;
    }
}
