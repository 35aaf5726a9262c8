/*
 * Describes the main service's HTTP endpoints as Retrofit annotations. ApiClient turns the
 * interface into an implementation whose methods each return an RxJava Observable, so no request
 * is sent until something subscribes. Relative paths resolve against the base URL that ApiClient
 * configures, and bodies and responses pass through its Gson converter. Paths under users/me carry
 * no user id, while users/{user_id} paths take it as an argument. Retrofit leaves out any @Query
 * whose value is null, so boxed Integer and Boolean arguments act as optional filters, whereas a
 * null @Path value makes the request fail.
 */
package me.evdezo.android.data.api;

import com.squareup.okhttp.Response;

import java.util.List;

import me.evdezo.android.data.model.json.AchievementResponse;
import me.evdezo.android.data.model.json.BannerResponse;
import me.evdezo.android.data.model.json.CategoryResponse;
import me.evdezo.android.data.model.json.InformationResponse;
import me.evdezo.android.data.model.json.LovePointResponse;
import me.evdezo.android.data.model.json.PostedTalkResponse;
import me.evdezo.android.data.model.json.ReleaseNoteResponse;
import me.evdezo.android.data.model.json.SettingsNotificationResponse;
import me.evdezo.android.data.model.json.SettingsResponse;
import me.evdezo.android.data.model.json.SyncPointResponse;
import me.evdezo.android.data.model.json.TagResponse;
import me.evdezo.android.data.model.json.TagsResponse;
import me.evdezo.android.data.model.json.TalkIdsResponse;
import me.evdezo.android.data.model.json.TalkRequest;
import me.evdezo.android.data.model.json.TalkResponse;
import me.evdezo.android.data.model.json.TalksResponse;
import me.evdezo.android.data.model.json.TokenResponse;
import me.evdezo.android.data.model.json.TopicIdsResponse;
import me.evdezo.android.data.model.json.TopicRequest;
import me.evdezo.android.data.model.json.TopicResponse;
import me.evdezo.android.data.model.json.TopicsResponse;
import me.evdezo.android.data.model.json.TopicsWithLastTalkedAtResponse;
import me.evdezo.android.data.model.json.UpdateTopicRequest;
import me.evdezo.android.data.model.json.UserMigrationResponse;
import me.evdezo.android.data.model.json.UserResponse;
import me.evdezo.android.data.model.json.UsersResponse;
import me.evdezo.android.data.model.json.WowowAuthResponse;
import me.evdezo.android.data.model.json.google.ParsedWordsResponse;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Several methods share one path and differ only in their query parameters or their Java name, for
 * example getTopic and getTopicDetail, or the three GET tags calls.
 */
public interface EvdezoApi {
    // Users

    /**
     * Get my user
     */
    @GET("users/me")
    Observable<UserResponse> getMyUser();

    /** Update my user
     * @param name my user name
     * @param facePictureUrl my face picture url
     */
    @PATCH("users/me")
    Observable<UserResponse> updateUser(@Query("name") String name, @Query("face_picture_url") String facePictureUrl);

    /**
     * Get wowow auth
     * @param userId user id of your account to view wowow contents
     */
    @GET("users/{user_id}/wowow_preview/auth")
    Observable<WowowAuthResponse> getWowowAuth(@Path("user_id") int userId, @Query("wtoken") String authToken);

    /**
     * @param id user id
     */
    @GET("users/{user_id}/sync_point")
    Observable<SyncPointResponse> getSyncPoint(@Path("user_id") Integer id);

    /**
     * @param userId user id
     */
    @GET("users/{user_id}/achievement")
    Observable<AchievementResponse> getUserAchievement(@Path("user_id") Integer userId);

    /**
     * @param userId user id
     * @param pageId page id
     */
    @GET("users/{user_id}/talks")
    Observable<PostedTalkResponse> getUserTalks(@Path("user_id") Integer userId, @Query("page_id") Integer pageId);

    /**
     * post launch
     * @param userId user id
     */
    @POST("users/{user_id}/launch")
    Observable<Response> postLaunch(@Path("user_id") Integer userId);

    /**
     * @param userId user id
     */
    @GET("users/{user_id}/follow_tags")
    Observable<TagsResponse> getUserFollowedTags(@Path("user_id") Integer userId);

    /**
     * @param userId user id
     * @param sortActionUpdatedAt sort action updated at
     * @param withMeToo with me too
     * @param withoutMeToo without me too
     * @param pageId page id
     */
    @GET("users/{user_id}/follow_topics")
    Observable<TopicsResponse> getFollowedTopics(@Path("user_id") Integer userId, @Query("sort_action_updated_at") Boolean sortActionUpdatedAt, @Query("with_me_too") Boolean withMeToo, @Query("without_me_too") Boolean withoutMeToo, @Query("page_id") Integer pageId);

    /**
     * Takes no arguments and sends a bare GET of users/me/categories. The category ids taken by
     * the calls below are all primitive int.
     */
    @GET("users/me/categories")
    Observable<CategoryResponse> getMyCategories();

    /**
     * @param categoryId category id
     */
    @GET("users/me/categories/{category_id}/topics")
    Observable<TopicIdsResponse> getCategoryTopicIds(@Path("category_id") int categoryId);

    /**
     * Uses the same follow_tags resource as getUserFollowedTags, but addresses it through users/me
     * instead of an explicit user id.
     */
    @GET("users/me/follow_tags")
    Observable<TagsResponse> getMyFollowedTags();

    /**
     * @param tagId tag id
     * @param withoutOwnerTopics WithoutOwnerTopics
     * @param sortActionUpdatedAt sort action updated at
     * @param pageId page id
     */
    @GET("users/me/follow_topics")
    Observable<TopicsResponse> getMyFollowedTagTopics(@Query("tag_id") Integer tagId, @Query("without_owner_topics") Boolean withoutOwnerTopics, @Query("sort_action_updated_at") Boolean sortActionUpdatedAt, @Query("page_id") Integer pageId);

    /**
     * @param lovePoint love point
     */
    @PUT("users/me/follow_tags/{tag_id}")
    Observable<Response> followTag(@Path("tag_id") Integer tagId, @Query("love_point") Integer lovePoint);

    /**
     * @param tagId tag id
     */
    @DELETE("users/me/follow_tags/{tag_id}")
    Observable<Response> unfollowTag(@Path("tag_id") Integer tagId);

    /**
     * @param kind timeline kind
     */
    @GET("users/me/timeline")
    Observable<TopicIdsResponse> getTimelineTopicIds(@Query("kind") String kind);

    /**
     * @param pageId page id
     */
    @GET("topics/ids")
    Observable<TopicsResponse> getTopicsByIds(@Query("topic_ids") String topicIds, @Query("page_id") Integer pageId);

    /**
     * Category ids here are primitive int rather than the boxed Integer used elsewhere, so they
     * can never be null and are always placed in the path.
     */
    @PUT("users/me/follow_categories/{category_id}")
    Observable<Response> followCategory(@Path("category_id") int categoryId);

    @DELETE("users/me/follow_categories/{category_id}")
    Observable<Response> unfollowCategory(@Path("category_id") int categoryId);

    /**
     * Push settings are changed by DELETE and PUT on the same users/me/push_settings/{push_id}
     * path. Neither call sends a body, so the HTTP method alone selects the change.
     */
    @DELETE("users/me/push_settings/{push_id}")
    Observable<Response> deletePushSetting(@Path("push_id") Integer pushId);

    @PUT("users/me/push_settings/{push_id}")
    Observable<Response> updatePushSetting(@Path("push_id") Integer pushId);

    /**
     * @param clientId client id
     * @param nonce nonce
     * @param password password
     */
    @FormUrlEncoded
    @POST("users")
    Observable<UserResponse> createUser(
            @Header("X-Auth-Signature") String xAuthSignature,
            @Field("client_id") String clientId,
            @Field("nonce") String nonce,
            @Field("password") String password);

    /**
     * Both migration values travel as query parameters on a POST with no body, so they appear in
     * the request URL rather than in a form or JSON body.
     */
    @POST("user_migrations")
    Observable<UserMigrationResponse> createUserMigration(@Query("migration_id") String migrationId, @Query("migration_password") String migrationPassword);

    /**
     * The migration id is a String path segment, which Retrofit percent-encodes, and the password
     * goes in the query. A null migrationId makes the request fail instead of being left out.
     */
    @GET("user_migrations/{migration_id}")
    Observable<UserMigrationResponse> getUserMigration(@Path("migration_id") String migrationId, @Query("migration_password") String migrationPassword);
    /**
     * Sends the migration id in the path, and the migration password, client id and password as
     * query parameters. Any query value left null is dropped from the URL.
     */
    @PUT("user_migrations/{migration_id}")
    Observable<UserMigrationResponse> updateUserMigration(@Path("migration_id") String migrationId, @Query("migration_password") String migrationPassword, @Query("client_id") String clientId, @Query("password") String password);

    /**
     * @param sortActionUpdatedAt sort action updated at
     * @param pageId page id
     */
    @GET("users/me/topics")
    Observable<TopicsResponse> getMyTopics(@Query("sort_action_updated_at") Boolean sortActionUpdatedAt, @Query("page_id") Integer pageId);

    /**
     * The TopicRequest body is serialized to JSON by the Gson converter that ApiClient installs,
     * and that converter's date pattern applies to any Date fields.
     */
    @POST("users/me/topics")
    Observable<TopicResponse> createTopic(@Body TopicRequest obj);

    /**
     * A partial update that sends an UpdateTopicRequest body, unlike updateUser, which sends its
     * values as query parameters.
     */
    @PATCH("users/me/topics/{topic_id}")
    Observable<Response> updateTopic(@Path("topic_id") Integer topicId, @Body UpdateTopicRequest obj);

    /**
     * @param topicId topic to delete
     */
    @DELETE("users/me/topics/{topic_id}")
    Observable<Response> deleteTopic(@Path("topic_id") Integer topicId);

    /**
     * Following and unfollowing a topic are the PUT and DELETE forms of one
     * users/me/follow_topics/{topic_id} path. Tags, categories and liked talks use the same
     * pattern.
     */
    @PUT("users/me/follow_topics/{topic_id}")
    Observable<Response> followTopic(@Path("topic_id") Integer topicId);

    @DELETE("users/me/follow_topics/{topic_id}")
    Observable<Response> unfollowTopic(@Path("topic_id") Integer topicId);

    /**
     * @param text search text
     */
    @GET("topics/similar_topics")
    Observable<TopicsResponse> getSimilarTopics(@Query("text") String text, @Query("page_id") Integer pageId);

    /**
     * Takes no page id, unlike getSimilarTopics. A null text drops the only query parameter and
     * leaves a bare GET of topics/search.
     */
    @GET("topics/search")
    Observable<TopicsResponse> searchTopics(@Query("text") String text);

    /**
     * @param topicId topic id
     */
    @POST("topics/{topic_id}/talks")
    Observable<TalkResponse> postTalk(@Path("topic_id") Integer topicId, @Body TalkRequest obj);

    /**
     * Replies reuse TalkRequest and TalkResponse from postTalk, but they target
     * talks/{talk_id}/replies instead of a topic.
     */
    @POST("talks/{talk_id}/replies")
    Observable<TalkResponse> postReply(@Path("talk_id") Integer talkId, @Body TalkRequest obj);

    @DELETE("talks/{talk_id}")
    Observable<Response> deleteTalk(@Path("talk_id") Integer talkId);

    /**
     * @param tagId tag id
     */
    @GET("tags/{tag_id}")
    Observable<TagResponse> getTag(@Path("tag_id") Integer tagId);

    /**
     * sortScore is a primitive boolean, so sort_score is always sent. For example, getTags(false,
     * null) requests tags?sort_score=false with no page_id.
     */
    @GET("tags")
    Observable<TagsResponse> getTags(@Query("sort_score") boolean sortScore, @Query("page_id") Integer pageId);

    /**
     * The ids go out as one query string exactly as passed, so the caller must build any multi-id
     * value. A null string leaves a bare GET of tags.
     */
    @GET("tags")
    Observable<TagsResponse> getTagsByIds(@Query("tag_ids") String tagIds);

    @GET("tags")
    Observable<TagsResponse> searchTags(@Query("prefix") String prefix);

    /**
     * @param tagId tag id
     */
    @GET("tags/{tag_id}/topics")
    Observable<TopicsResponse> getTagTopics(@Path("tag_id") Integer tagId, @Query("sort_action_updated_at") Boolean sortActionUpdatedAt, @Query("page_id") Integer pageId);

    /**
     * @param topicId topic id
     */
    @GET("topics/{topic_id}")
    Observable<TopicResponse> getTopic(@Path("topic_id") Integer topicId);

    /**
     * @param topicId topic id to get detail
     */
    @GET("topics/{topic_id}")
    Observable<TopicResponse> getTopicDetail(@Path("topic_id") Integer topicId);

    /**
     * @param topicId topic id
     */
    @GET("topics/{topic_id}/timeline_talks")
    Observable<TalkIdsResponse> getTopicTimelineTalks(@Path("topic_id") Integer topicId);

    /**
     * getTalks and getTalksByType hit the same talks path. Passing a null type to getTalksByType
     * produces the same request as getTalks.
     */
    @GET("talks")
    Observable<TalksResponse> getTalks(@Query("talk_ids") String talkIds);

    @GET("talks")
    Observable<TalksResponse> getTalksByType(@Query("talk_ids") String talkIds, @Query("type") String type);

    /**
     * @param topicId topic id
     * @param pageId page id
     */
    @GET("topics/{topic_id}/related_topics")
    Observable<TopicsResponse> getRelatedTopics(@Path("topic_id") Integer topicId, @Query("page_id") Integer pageId);

    /**
     * @param topicId topic id
     * @param pageId page id
     */
    @GET("topics/{topic_id}/followed_users")
    Observable<UsersResponse> getTopicFollowers(@Path("topic_id") Integer topicId, @Query("page_id") Integer pageId);

    @GET("release_notes")
    Observable<ReleaseNoteResponse> getReleaseNotes();

    /**
     * @param text analyzed text
     */
    @GET("analysis/parse")
    Observable<List<String>> parseText(@Query("text") String text);

    /**
     * Returns a ParsedWordsResponse object, whereas parseText above expects a bare JSON array of
     * strings for the same text query.
     */
    @GET("analysis/parse_with_check")
    Observable<ParsedWordsResponse> parseTextWithCheck(@Query("text") String text);

    /**
     * The notification token is sent as a query parameter of a POST that has no body.
     */
    @POST("users/me/notification_token")
    Observable<Response> registerNotificationToken(@Query("notification_token") String token);

    @GET("users/me/push_settings")
    Observable<SettingsNotificationResponse> getPushSettings();

    /**
     * The users/me counterpart of getUserAchievement, mapped to the same AchievementResponse type.
     */
    @GET("users/me/achievement")
    Observable<AchievementResponse> getMyAchievement();

    /**
     * @param pageId page id
     */
    @GET("users/me/notifications")
    Observable<InformationResponse> getNotifications(@Query("types") String types, @Query("page_id") Integer pageId);

    @GET("users/me/follow_topics/last_talked_ids")
    Observable<TopicsWithLastTalkedAtResponse> getLastTalkedTopics();

    @GET("users/me/topics/recommend")
    Observable<TopicIdsResponse> getRecommendedTopics();

    /**
     * @param clientId client id
     * @param nonce nonce
     * @param password password
     */
    @FormUrlEncoded
    @POST("token")
    Observable<TokenResponse> createToken(
            @Header("X-Auth-Signature") String authSignature,
            @Field("client_id") String clientId,
            @Field("nonce") String nonce,
            @Field("password") String password);

    @GET("client_settings")
    Observable<SettingsResponse> getClientSettings();

    @GET("users/me/love_point")
    Observable<LovePointResponse> getLovePoint();

    /**
     * @param talkId talk id
     */
    @PUT("users/me/liked_talks/{talk_id}")
    Observable<Response> likeTalk(@Path("talk_id") Integer talkId);

    /**
     * @param talkId talk id
     */
    @DELETE("users/me/liked_talks/{talk_id}")
    Observable<Response> unlikeTalk(@Path("talk_id") Integer talkId);

    /**
     * topicId is boxed, so getBanners(null) sends a bare GET of banners, while getBanners(5) sends
     * banners?topic_id=5.
     */
    @GET("banners")
    Observable<BannerResponse> getBanners(@Query("topic_id") Integer topicId);

    /**
     * @param topicId topic id
     */
    @POST("topics/{topic_id}/report")
    Observable<Response> reportTopic(@Path("topic_id") Integer topicId);

    /**
     * @param talkId talk id
     */
    @POST("talks/{talk_id}/report")
    Observable<Response> reportTalk(@Path("talk_id") Integer talkId);
}
