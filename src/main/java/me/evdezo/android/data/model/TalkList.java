/*
 * Ordered, growable list of Talk objects, backed by an ArrayList created in the constructor;
 * getTalks returns that same list, so changes made through it show up here.
 */
package me.evdezo.android.data.model;

import java.util.ArrayList;
import java.util.List;

public class TalkList {
    private final List<Talk> talks;

    public TalkList() {
        this.talks = new ArrayList<>();
    }

    public List<Talk> getTalks() {
        return talks;
    }

    public Talk getTalk(int index) {
        // An index outside 0 to size()-1 throws IndexOutOfBoundsException.
        return talks.get(index);
    }

    public void addTalk(Talk talk) {
        talks.add(talk);
    }

    public int size() {
        return talks.size();
    }

    public boolean isEmpty() {
        return talks.isEmpty();
    }

}
