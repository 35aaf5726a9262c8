/*
 * Turns a JsonTalk into a talk tree for one viewer. Replies are built recursively, and each one
 * points back to its parent. Likes are reduced to whether the viewer liked the talk plus a count.
 * Content fields are fixed at construction, while the like state, parent, top-level flag and
 * flagged mark can change later. toggleLike keeps liked and likeCount in step locally.
 */
package me.evdezo.android.data.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.evdezo.android.data.model.json.JsonTalk;

public class Talk implements Serializable {
    private final int id;
    private final String text;
    private Topic attachedTopic;
    private final Date createdAt;
    private final User user;
    private final List<Talk> replies;
    private Talk parent;
    private boolean liked;
    private int likeCount;
    private boolean topLevel;
    private final Link image;
    private final Video video;
    private final String status;
    private boolean flagged;

    /**
     * userId is the viewer and is passed unchanged to every reply, so each node works out its own
     * liked flag. A null reply list or liked-user list is treated as empty, and every node wraps
     * jsonTalk.getUser() in a new User.
     */
    public Talk(int userId, JsonTalk jsonTalk, Talk parent) {
        replies = new ArrayList<>();
        topLevel = false;

        id = jsonTalk.getId();
        text = jsonTalk.getText();
        video = jsonTalk.getVideo();
        image = jsonTalk.getImage();
        attachedTopic = jsonTalk.getAttachedTopic();
        createdAt = jsonTalk.getCreatedAt();
        user = new User(jsonTalk.getUser());
        status = jsonTalk.getStatus();

        List<JsonTalk> jsonReplies = jsonTalk.getReplies();
        if (jsonReplies != null) {
            if (!jsonReplies.isEmpty()) {
                for (JsonTalk jsonReply : jsonReplies) {
                    // Each reply receives this node as its parent, so its topLevel stays false;
                    // nesting depth follows the JSON.
                    replies.add(new Talk(userId, jsonReply, this));
                }
            }
        }

        List<Integer> likedUserIds = jsonTalk.getLikedUserIds();
        // Example: likedUserIds [3, 7, 9] with userId 7 gives liked true and likeCount 3; a null
        // list gives false and 0.
        this.liked = likedUserIds != null && likedUserIds.contains(userId);
        this.likeCount = likedUserIds != null ? likedUserIds.size() : 0;

        this.parent = parent;
        // topLevel is decided only here, from the constructor argument. setParent does not update
        // it, so hasParent and isTopLevel can disagree unless setTopLevel is also called.
        if (parent == null) {
            topLevel = true;
        }
    }

    public Talk(int userId, JsonTalk jsonTalk) {
        this(userId, jsonTalk, null);
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }


    public Topic getAttachedTopic() {
        return attachedTopic;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public User getUser() {
        return user;
    }

    public List<Talk> getReplies() {
        return replies;
    }

    public Talk getParent() {
        return parent;
    }

    public void setParent(Talk parent) {
        this.parent = parent;
    }

    public boolean hasParent() {
        return parent != null;
    }

    public void addReply(Talk talk) {
        replies.add(talk);
    }

    public boolean isLiked() {
        return liked;
    }

    /**
     * Moves the count by one in the same direction as the flip, so two calls restore both values.
     */
    public void toggleLike() {
        liked = !liked;
        if (liked) {
            likeCount++;
        } else {
            likeCount--;
        }
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setTopLevel(boolean topLevel) {
        this.topLevel = topLevel;
    }

    public boolean isTopLevel() {
        return topLevel;
    }

    public Link getImage() {
        return image;
    }

    public Video getVideo() {
        return video;
    }

    public boolean isBanned() {
        // TextUtils.equals accepts null, so a talk with no status is not banned.
        return TextUtils.equals(status, "banned");
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }
}
