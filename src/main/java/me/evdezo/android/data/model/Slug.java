/*
 * Immutable holder for a single slug string, set at construction.
 */
package me.evdezo.android.data.model;

public class Slug {
    private String slug;

    public Slug(String slug) {
        this.slug = slug;
    }

    public String getSlug() {
        return slug;
    }
}
