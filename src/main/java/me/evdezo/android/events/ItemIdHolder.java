/*
 * Immutable holder for a single int item id.
 */
package me.evdezo.android.events;

public class ItemIdHolder {

    private final int itemId;

    public ItemIdHolder(int itemId) {
        this.itemId = itemId;
    }

    public int getItemId() {
        return itemId;
    }
}
