/*
 * Immutable pair of a numeric id and a name, both fixed at construction.
 */
package me.evdezo.android.data.model;

public class IdName {
    private int id;
    private String name;

    public IdName(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
