/*
 * Serializable Gson model of a user's three activity totals, which getEvdezoPoint combines.
 */
package me.evdezo.android.data.model.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JsonLovePoint implements Serializable {
    @SerializedName("all_liked_count")
    private int allLikedCount;

    @SerializedName("all_like_count")
    private int allLikeCount;

    @SerializedName("all_post_count")
    private int allPostCount;

    public int getAllLikedCount() {
        return allLikedCount;
    }

    public int getAllLikeCount() {
        return allLikeCount;
    }

    public int getAllPostCount() {
        return allPostCount;
    }

    /**
     * Example: 5 liked, 3 likes given and 2 posts give 10. The sum is an int and wraps on
     * overflow.
     */
    public int getEvdezoPoint() {
        return allLikeCount + allLikedCount + allPostCount;
    }
}
