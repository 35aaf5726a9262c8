/*
 * Collects what a user enters while creating a topic: title, subtitle, image, up to four tags
 * added through addTag, mentions, category and slug. isValid tells whether the required parts are
 * present. A null title or subtitle reads back as an empty string, and categoryId uses -1 to mean
 * no category is chosen.
 */
package me.evdezo.android.data.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.evdezo.android.data.model.json.ImageRequest;

public class TopicDraft implements Serializable {
    private String title;
    private String subtitle;
    private ImageRequest image;
    private List<String> tags = new ArrayList<>();
    private List<String> mentions = new ArrayList<>();
    private int categoryId = -1;
    private List<Topic> topics;
    private String slug;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setImage(ImageRequest image) {
        this.image = image;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public String getSubtitle() {
        return subtitle == null ? "" : subtitle;
    }

    public String getFullTitle() {
        return getTitle() + getSubtitle();
    }

    public String getDisplayTitle() {
        // Unlike getFullTitle, this leaves out a subtitle that is exactly "_": title "Cats" with
        // subtitle "_" gives the full title "Cats_" but the display title "Cats".
        return getTitle()
                + (subtitle != null && !TextUtils.equals(subtitle, "_") ? subtitle : "");
    }

    public ImageRequest getImage() {
        return image;
    }

    public List<String> getTags() {
        return tags;
    }

    public List<String> getMentions() {
        return mentions;
    }

    public void setMentions(List<String> mentions) {
        this.mentions = mentions;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void addTag(String tag) {
        // Adds a tag only while fewer than four are held and the tag is not already present; a
        // fifth or duplicate tag is dropped silently. setTags bypasses this limit.
        if (tags.size() < 4) {
            if (!tags.contains(tag)) {
                tags.add(tag);
            }
        }
    }

    public void removeTag(String tag) {
        // Removes the first equal entry; a tag that is not present changes nothing.
        tags.remove(tag);
    }

    public boolean isValid() {
        // Requires a non-empty title, a non-empty slug of at most 100 characters and a chosen
        // category; subtitle, image and tags are not checked.
        return !TextUtils.isEmpty(title)
                && !TextUtils.isEmpty(slug)
                && slug.length() <= 100
                && categoryId != -1;
    }

    public List<Topic> getTopics() {
        return topics;
    }

    public void setTopics(List<Topic> topics) {
        this.topics = topics;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public boolean hasCategory() {
        return categoryId != -1;
    }
}
