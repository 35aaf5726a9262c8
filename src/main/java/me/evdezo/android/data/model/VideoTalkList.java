/*
 * Ordered, growable list of VideoTalk objects, backed by an ArrayList made in the constructor;
 * getTalks hands out that live list, so changes made through it appear here.
 */
package me.evdezo.android.data.model;

import java.util.ArrayList;
import java.util.List;

public class VideoTalkList{
    private final List<VideoTalk> talks;

    public VideoTalkList() {
        this.talks = new ArrayList<>();
    }

    public List<VideoTalk> getTalks() {
        return talks;
    }

    public VideoTalk getTalk(int index) {
        // An index outside 0 to size()-1 throws IndexOutOfBoundsException.
        return talks.get(index);
    }

    public void addTalk(VideoTalk talk) {
        talks.add(talk);
    }

    public int size() {
        return talks.size();
    }

    public boolean isEmpty() {
        return talks.isEmpty();
    }

}
