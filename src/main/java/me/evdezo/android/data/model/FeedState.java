/*
 * Carries one feed result: a topic list, a total count that is set separately from the list size,
 * and an Ad that may stay null; all three are null or 0 until their setters run.
 */
package me.evdezo.android.data.model;

import java.util.List;

public class FeedState {
    private List<Topic> topics;
    private int totalCount;
    private Ad ad;

    public List<Topic> getTopics() {
        return topics;
    }

    public void setTopics(List<Topic> topics) {
        this.topics = topics;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public Ad getAd() {
        return ad;
    }

    public void setAd(Ad ad) {
        this.ad = ad;
    }
}
