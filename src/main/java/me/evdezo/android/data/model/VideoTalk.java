/*
 * Builds the same kind of tree as Talk from a JsonTalk, but with VideoTalk nodes that also carry
 * videoSeconds. Replies are created recursively and linked to their parent. Likes become a liked
 * flag for one viewer plus a count. Content is fixed at construction, while like state, parent,
 * top-level flag and flagged mark can change afterwards.
 */
package me.evdezo.android.data.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.evdezo.android.data.model.json.JsonTalk;

public class VideoTalk implements Serializable {
    private final int id;
    private final String text;
    private Topic attachedTopic;
    private final Date createdAt;
    private final User user;
    private final List<VideoTalk> replies;
    private VideoTalk parent;
    private boolean liked;
    private int likeCount;
    private boolean topLevel;
    private final Link image;
    private final Video video;
    private final String status;
    private boolean flagged;
    private String videoSeconds;

    /**
     * userId is the viewer and is handed unchanged to each reply; a null reply list or liked-user
     * list counts as empty.
     */
    public VideoTalk(int userId, JsonTalk jsonTalk, VideoTalk parent) {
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
                    // Each reply gets this node as its parent, so only a node built with a null
                    // parent is top-level.
                    replies.add(new VideoTalk(userId, jsonReply, this));
                }
            }
        }

        List<Integer> likedUserIds = jsonTalk.getLikedUserIds();
        this.liked = likedUserIds != null && likedUserIds.contains(userId);
        // Example: likedUserIds [2, 5] with userId 4 gives liked false and likeCount 2.
        this.likeCount = likedUserIds != null ? likedUserIds.size() : 0;

        this.parent = parent;
        // setParent later leaves topLevel untouched, so call setTopLevel too to keep the two in
        // agreement.
        if (parent == null) {
            topLevel = true;
        }

        // Stored as the string jsonTalk returns, with no parsing; it is the only value read here
        // that Talk does not read.
        videoSeconds = jsonTalk.getVideoSeconds();
    }

    public VideoTalk(int userId, JsonTalk jsonTalk) {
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

    public List<VideoTalk> getReplies() {
        return replies;
    }

    public VideoTalk getParent() {
        return parent;
    }

    public void setParent(VideoTalk parent) {
        this.parent = parent;
    }

    public boolean hasParent() {
        return parent != null;
    }

    public void addReply(VideoTalk talk) {
        replies.add(talk);
    }

    public boolean isLiked() {
        return liked;
    }

    /**
     * Flips liked and moves likeCount by one in the same direction, locally only.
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
        // A null status is not equal to "banned", so such a talk is not banned.
        return TextUtils.equals(status, "banned");
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public String getVideoSeconds() {
        return videoSeconds;
    }
}
