/*
 * Pairs an int batch id with a list of TopicTag; the list is stored and returned as the same
 * reference, without copying.
 */
package me.evdezo.android.events;

import java.util.List;

import me.evdezo.android.data.model.TopicTag;

public class ItemBatch {

    private final int batchId;
    private final List<TopicTag> items;

    public ItemBatch(int batchId, List<TopicTag> items) {
        this.batchId = batchId;
        this.items = items;
    }

    public int getBatchId() {
        return batchId;
    }

    public List<TopicTag> getItems() {
        return items;
    }

}
