/*
 * Sends app usage events to Amplitude and Firebase Analytics through one shared singleton. Every
 * public track method builds a string-to-string property map and passes it through logEvent to
 * sendEvent. sendEvent adds the current screen context, forwards the event to both services, and
 * writes a debug log line. The screen context lives in three fields: trackScreenView updates the
 * current and previous screen, and setRootScreen sets the root screen. initialize must run before
 * any other call, because the Firebase handle stays null until then.
 */
package me.evdezo.android.utils;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsTracker {

    /**
     * Lazily created single instance; getInstance is synchronized, so concurrent first calls still
     * build only one tracker.
     */
    private static AnalyticsTracker instance = null;
    /**
     * Set only by initialize. Any event or setUserId call made before initialize dereferences this
     * null field and throws NullPointerException.
     */
    private com.google.firebase.analytics.FirebaseAnalytics firebaseAnalytics;

    /**
     * Screen name attached as "context" to every event. It starts empty and changes only in
     * trackScreenView.
     */
    private String currentScreen = "";
    /**
     * The screen shown before currentScreen, sent as "beforeContext". trackScreenView shifts the
     * old current value into it on each screen change.
     */
    private String previousScreen = "";
    /**
     * Sent as "root" on every event; only setRootScreen changes it, and it stays empty until then.
     */
    private String rootScreen = "";
    /**
     * Obtained when the tracker is constructed, but initialize must still configure it before
     * events are meaningful.
     */
    private final com.amplitude.api.AmplitudeClient amplitudeClient = com.amplitude.api.Amplitude.getInstance();

    private AnalyticsTracker() {
    }

    /**
     * Returns the one shared tracker, creating it on the first call.
     */
    public static synchronized AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    /**
     * Call this once with the Application before any tracking. It configures Amplitude and obtains
     * the Firebase Analytics instance that sendEvent and setUserId use.
     */
    public void initialize(Application application) {
        // Initialization returns the client, so foreground session tracking is enabled on the same
        // client in one chain.
        amplitudeClient.initialize(application, "YOUR_AMPLITUDE_API_KEY").enableForegroundTracking(application);
        firebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(application);
    }

    /**
     * Both services receive the same id as a decimal string, so 42 becomes "42". This relies on
     * initialize having set firebaseAnalytics.
     */
    public void setUserId(int userId) {
        amplitudeClient.setUserId(String.valueOf(userId));
        firebaseAnalytics.setUserId(String.valueOf(userId));
    }

    /**
     * "back" is on sendEvent's Amplitude exclusion list, so this event reaches only Firebase.
     */
    public void trackBack() {
        sendPlainEvent("back");
    }

    public void trackNext() {
        sendPlainEvent("next");
    }

    /**
     * The "item" property is fixed to "card", so every share event from here carries it regardless
     * of the arguments.
     */
    public void trackShare(String type, String commonType) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", type);
        map.put("common_type", commonType);
        map.put("item", "card");
        sendShareEvent(map);
    }

    private void sendShareEvent(Map<String, String> map) {
        logEvent("share", map);
    }

    /**
     * A topicTapped event that carries neither isSynchro nor a carousel flag; sendTopicTapped
     * records isCarousel as "false".
     */
    public void trackTopicTapped(int topic_id, boolean isHearted) {
        sendTopicTapped(topic_id, isHearted, null, null);
    }

    /**
     * Same as trackTopicTapped, but the isSynchro property is always present.
     */
    public void trackTopicTappedSynchro(int topic_id, boolean isHearted, boolean isSynchro) {
        sendTopicTapped(topic_id, isHearted, isSynchro, null);
    }

    /**
     * Produces two events. "carouselTopicTapped" goes to both services. "topicTapped" with
     * isCarousel "true" reaches only Firebase, because topicTapped is on the Amplitude exclusion
     * list.
     */
    public void trackCarouselTopicTapped(int topic_id, boolean isHearted) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("topic_id", String.valueOf(topic_id));
        map.put("isHearted", String.valueOf(isHearted));
        logEvent("carouselTopicTapped", map);
        sendTopicTapped(topic_id, isHearted, null, true);
    }

    /**
     * Boxed Booleans let callers leave flags out. A null isSynchro omits the key entirely, while a
     * null isCarousel is still sent, as "false".
     */
    private void sendTopicTapped(int topic_id, boolean isHearted, Boolean isSynchro, Boolean isCarousel) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("topic_id", String.valueOf(topic_id));
        map.put("isHearted", String.valueOf(isHearted));
        // Example: trackTopicTapped(5, true) yields topic_id "5", isHearted "true" and isCarousel
        // "false", with no isSynchro key.
        map.put("isCarousel", String.valueOf(isCarousel == null ? false : isCarousel));
        if (isSynchro != null)
            map.put("isSynchro", String.valueOf(isSynchro));
        logEvent("topicTapped", map);
    }

    public void trackTagTapped(int tag_id, boolean isHearted) {
        sendTagTapped(tag_id, isHearted, null);
    }

    /**
     * As with topics, a null isSynchro leaves the key out rather than sending "null".
     */
    public void sendTagTapped(int tag_id, boolean isHearted, Boolean isSynchro) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("tag_id", String.valueOf(tag_id));
        map.put("isHearted", String.valueOf(isHearted));
        if (isSynchro != null)
            map.put("isSynchro", String.valueOf(isSynchro));
        logEvent("tagTapped", map);
    }

    /**
     * synchroLevel is optional; when it is null, only user_id is sent.
     */
    public void trackUserTapped(int user_id, Integer synchroLevel) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", String.valueOf(user_id));
        if (synchroLevel != null)
            map.put("synchroLevel", String.valueOf(synchroLevel));
        logEvent("userTapped", map);
    }

    /**
     * The boolean b is sent under "action" as "true" or "false".
     */
    public void trackHeartedComment(int topic_id, int comment_id, int author_user_id, int heartedCount, boolean b) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("topic_id", String.valueOf(topic_id));
        map.put("comment_id", String.valueOf(comment_id));
        map.put("author_user_id", String.valueOf(author_user_id));
        map.put("heartedCount", String.valueOf(heartedCount));
        map.put("action", String.valueOf(b));
        logEvent("heartedComment", map);
    }

    /**
     * style is put as given, so a null style is stored as a null map value.
     */
    public void trackHeartedTopic(int topic_id, int user_count, int author_user_id, String style, boolean b) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("topic_id", String.valueOf(topic_id));
        map.put("user_count", String.valueOf(user_count));
        map.put("author_user_id", String.valueOf(author_user_id));
        map.put("style", style);
        map.put("action", String.valueOf(b));
        logEvent("heartedTopic", map);
    }

    /**
     * The hearted state goes under "action" and love_point as a decimal string.
     */
    public void trackHeartedTag(int tag_id, boolean b, int love_point) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("tag_id", String.valueOf(tag_id));
        map.put("action", String.valueOf(b));
        map.put("love_point", String.valueOf(love_point));
        logEvent("heartedTag", map);
    }

    /**
     * textFormTapped is on the Amplitude exclusion list, so only Firebase records it.
     */
    public void trackTextFormTapped() {
        sendPlainEvent("textFormTapped");
    }

    public void trackSettingTapped() {
        sendPlainEvent("settingTapped");
    }

    /**
     * These two property keys start with capitals, unlike most keys in this class; reports must
     * use them exactly as written.
     */
    public void trackSettingNotificationTapped(String notificationType, boolean isChanged) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("NotificationType", notificationType);
        map.put("SetNotification", String.valueOf(isChanged));
        logEvent("settingNotificationTapped", map);
    }

    public void trackTutorialPrivacyPolicyTapped() {
        sendPlainEvent("tutorialPrivacyPolicyTapped");
    }

    public void trackTutorialStartButtonTapped() {
        sendPlainEvent("tutorialStartButtonTapped");
    }

    public void trackMigrationTapped() {
        sendPlainEvent("migrationTapped");
    }

    public void trackTutorialTermsTapped() {
        sendPlainEvent("tutorialTermsTapped");
    }

    /**
     * Reports a follow_tag tutorial popup with timing "after_post_comment".
     */
    public void trackAfterPostComment() {
        sendFollowTagPopup("after_post_comment");
    }

    /**
     * Reports a follow_tag tutorial popup with timing "after_follow_some_topics".
     */
    public void trackAfterFollowSomeTopics() {
        sendFollowTagPopup("after_follow_some_topics");
    }

    /**
     * Shared builder for follow-tag popups. The event name is tutorialPopup, and the popup kind
     * goes in "type".
     */
    private void sendFollowTagPopup(String timing) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "follow_tag");
        map.put("timing", timing);
        logEvent("tutorialPopup", map);
    }

    /**
     * Uses the same tutorialPopup event name as the follow-tag popups; only the "type" value
     * distinguishes them, and no timing is sent.
     */
    public void trackOpenTopicPopup() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "open_topic");
        logEvent("tutorialPopup", map);
    }

    public void trackPostCommentPopup() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "post_comment");
        logEvent("tutorialPopup", map);
    }

    public void trackFinishedTutorialPopup() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "finished_tutorial");
        logEvent("tutorialPopup", map);
    }

    /**
     * hasBadge is sent as "true" or "false" under the key of the same name.
     */
    public void trackNotificationTapped(boolean hasBadge) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("hasBadge", String.valueOf(hasBadge));
        logEvent("notificationTapped", map);
    }

    public void trackMyPageTapped() {
        sendPlainEvent("myPageTapped");
    }

    public void trackSearchTapped() {
        sendPlainEvent("searchTapped");
    }

    public void trackPostTopicTapped() {
        sendPlainEvent("postTopicTapped");
    }

    public void trackSelectCategory(String category) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("category", category);
        logEvent("selectCategory", map);
    }

    public void trackCategoryEditTapped() {
        sendPlainEvent("categoryEditTapped");
    }

    /**
     * notificationId is optional and omitted when null, while index is always sent.
     */
    public void trackNotificationItemTapped(String notificationType, Integer notificationId, int index) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("notificationType", notificationType);
        if (notificationId != null)
            map.put("notificationId", String.valueOf(notificationId));
        map.put("index", String.valueOf(index));
        logEvent("notificationItemTapped", map);
    }

    public void trackChangeIconTapped() {
        sendPlainEvent("changeIconTapped");
    }

    public void trackProfileIconSelected() {
        sendPlainEvent("profileIconSelected");
    }

    public void trackChangeNicknameTapped() {
        sendPlainEvent("changeNicknameTapped");
    }

    /**
     * nicknameRandomTapped is on the Amplitude exclusion list, so only Firebase records it.
     */
    public void trackNicknameRandomTapped() {
        sendPlainEvent("nicknameRandomTapped");
    }

    public void trackNicknameSubmitTapped() {
        sendPlainEvent("nicknameSubmitTapped");
    }

    /**
     * This and the next three methods send the same two properties and differ only in event name.
     */
    public void trackTopicDeleteTapped(int topic_id, int author_user_id) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("topic_id", String.valueOf(topic_id));
        map.put("author_user_id", String.valueOf(author_user_id));
        logEvent("topicDeleteTapped", map);
    }

    public void trackTopicAddTagTapped(int topic_id, int author_user_id) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("topic_id", String.valueOf(topic_id));
        map.put("author_user_id", String.valueOf(author_user_id));
        logEvent("topicAddTagTapped", map);
    }

    public void trackTopicReportTapped(int topic_id, int author_user_id) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("topic_id", String.valueOf(topic_id));
        map.put("author_user_id", String.valueOf(author_user_id));
        logEvent("topicReportTapped", map);
    }

    public void trackTopicBlockUserTapped(int topic_id, int author_user_id) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("topic_id", String.valueOf(topic_id));
        map.put("author_user_id", String.valueOf(author_user_id));
        logEvent("topicBlockUserTapped", map);
    }

    public void trackPostCommentTapped(int topic_id) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("comment_id", String.valueOf(topic_id));
        logEvent("postCommentTapped", map);
    }

    public void trackTopicImageTapped(int topic_id, String url) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("topic_id", String.valueOf(topic_id));
        map.put("image_url", url);
        logEvent("topicImageTapped", map);
    }

    public void trackTopicUserListTapped(int topic_id, int user_count) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("topic_id", String.valueOf(topic_id));
        map.put("user_count", String.valueOf(user_count));
        logEvent("topicUserListTapped", map);
    }

    /**
     * The "type" property is fixed to "topic". url and host are put as given.
     */
    public void trackBannerDisplayed(int topic_id, String url, String host) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "topic");
        map.put("topic_id", String.valueOf(topic_id));
        map.put("url", url);
        map.put("host", host);
        logEvent("bannerDisplayed", map);
    }

    /**
     * Carries the same properties as trackBannerDisplayed, so displays and taps can be matched by
     * topic_id and url.
     */
    public void trackBannerTapped(int topic_id, String url, String host) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "topic");
        map.put("topic_id", String.valueOf(topic_id));
        map.put("url", url);
        map.put("host", host);
        logEvent("bannerTapped", map);
    }

    /**
     * talk_id is optional and omitted when null.
     */
    public void trackCopyrightFeedback(int topic_id, Integer talk_id) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("topic_id", String.valueOf(topic_id));
        if (talk_id != null)
            map.put("talk_id", String.valueOf(talk_id));
        logEvent("copyright_feedback", map);
    }

    public void trackCommentDeleteTapped(int topic_id, int comment_id, int author_user_id) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("topic_id", String.valueOf(topic_id));
        map.put("comment_id", String.valueOf(comment_id));
        map.put("author_user_id", String.valueOf(author_user_id));
        logEvent("commentDeleteTapped", map);
    }

    public void trackCommentReportTapped(int topic_id, int comment_id, int author_user_id) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("topic_id", String.valueOf(topic_id));
        map.put("comment_id", String.valueOf(comment_id));
        map.put("author_user_id", String.valueOf(author_user_id));
        logEvent("commentReportTapped", map);
    }

    public void trackCommentBlockUserTapped(int topic_id, int comment_id, int author_user_id) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("topic_id", String.valueOf(topic_id));
        map.put("comment_id", String.valueOf(comment_id));
        map.put("author_user_id", String.valueOf(author_user_id));
        logEvent("commentBlockUserTapped", map);
    }

    /**
     * The comment author's id is sent under the shared "author_user_id" key.
     */
    public void trackCommentAuthorTapped(int topic_id, int comment_id, int comment_author_user_id) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("topic_id", String.valueOf(topic_id));
        map.put("comment_id", String.valueOf(comment_id));
        map.put("author_user_id", String.valueOf(comment_author_user_id));
        logEvent("commentAuthorTapped", map);
    }

    /**
     * Logged as commentAttachmentTapped. It is told apart from the attachment and video variants
     * only by carrying the image_url key.
     */
    public void trackCommentImageTapped(int topic_id, int comment_id, int comment_author_user_id, String image_url) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("topic_id", String.valueOf(topic_id));
        map.put("comment_id", String.valueOf(comment_id));
        map.put("author_user_id", String.valueOf(comment_author_user_id));
        map.put("image_url", image_url);
        logEvent("commentAttachmentTapped", map);
    }

    /**
     * Also logged as commentAttachmentTapped. The attachment id goes under "attachment_topic_id".
     */
    public void trackCommentAttachmentTapped(int topic_id, int comment_id, int comment_author_user_id, int attachment_id) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("topic_id", String.valueOf(topic_id));
        map.put("comment_id", String.valueOf(comment_id));
        map.put("author_user_id", String.valueOf(comment_author_user_id));
        map.put("attachment_topic_id", String.valueOf(attachment_id));
        logEvent("commentAttachmentTapped", map);
    }

    /**
     * Also logged as commentAttachmentTapped. This variant is identified by its video_url key.
     */
    public void trackCommentVideoTapped(int topic_id, int comment_id, int comment_author_user_id, String video_url) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("topic_id", String.valueOf(topic_id));
        map.put("comment_id", String.valueOf(comment_id));
        map.put("author_user_id", String.valueOf(comment_author_user_id));
        map.put("video_url", video_url);
        logEvent("commentAttachmentTapped", map);
    }

    public void trackPostReplyTapped(int topic_id, int comment_id) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("topic_id", String.valueOf(topic_id));
        map.put("comment_id", String.valueOf(comment_id));
        logEvent("postReplyTapped", map);
    }

    public void trackBannedTalkTapped(int talk_user_id, int topic_id, int talk_id, boolean isMyTalk) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("talk_user_id", String.valueOf(talk_user_id));
        map.put("topic_id", String.valueOf(topic_id));
        map.put("talk_id", String.valueOf(talk_id));
        map.put("is_my_talk", String.valueOf(isMyTalk));
        logEvent("bannedTalkTapped", map);
    }

    /**
     * The event name is "addTag", not a name ending in Tapped; index is sent as a decimal string.
     */
    public void trackAddTagTapped(int index) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("index", String.valueOf(index));
        logEvent("addTag", map);
    }

    /**
     * This and the next two methods share the imageEditTapped event, with "type" set to search,
     * upload or shoot.
     */
    public void trackImageSearchTapped() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "search");
        logEvent("imageEditTapped", map);
    }

    public void trackImageUploadTapped() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "upload");
        logEvent("imageEditTapped", map);
    }

    public void trackImageShootTapped() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "shoot");
        logEvent("imageEditTapped", map);
    }

    public void trackVideoEditTapped() {
        sendPlainEvent("videoEditTapped");
    }

    public void trackTopicPasteTapped() {
        sendPlainEvent("topicPasteTapped");
    }

    /**
     * Maps the attachment kind to a report value: "image" and "topic" pass through, and "YOUTUBE"
     * becomes "video". Any other string matches no case, so the event is sent without a type key.
     */
    public void trackAttachmentRemoveTapped(String type) {
        Map<String, String> map = new HashMap<String, String>();
        switch (type) {
            case "image":
                map.put("type", "image");
                break;
            case "YOUTUBE":
                map.put("type", "video");
                break;
            case "topic":
                map.put("type", "topic");
                break;
        }
        logEvent("attachmentRemoveTapped", map);
    }

    /**
     * tag_name is put as given; the three numbers are sent as decimal strings.
     */
    public void trackAchievementTagTapped(int user_id, String tag_name, int topics_count, int level) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", String.valueOf(user_id));
        map.put("tag_name", tag_name);
        map.put("topics_count", String.valueOf(topics_count));
        map.put("level", String.valueOf(level));
        logEvent("achievement_tagTapped", map);
    }

    public void trackEvdezoCardOpenButtonTapped() {
        sendPlainEvent("evdezoCardOpenButtonTapped");
    }

    public void trackMyTalkTapped(int topic_id, int talk_id) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", String.valueOf(topic_id));
        map.put("talk_id", String.valueOf(talk_id));
        logEvent("myTalkTapped", map);
    }

    /**
     * The argument is reported as "star_count", as in the other user-rating events.
     */
    public void trackUserRatingOpenAppStore(int oldVisibleCount) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("star_count", String.valueOf(oldVisibleCount));
        logEvent("userRating_DidOpenAppStore", map);
    }

    /**
     * The only user-rating event with no star_count property.
     */
    public void trackUserRatingPrompted() {
        sendPlainEvent("userRating_DidPromptForRating");
    }

    public void trackUserRatingSendFeedback(int rating) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("star_count", String.valueOf(rating));
        logEvent("userRating_SendFeedback", map);
    }

    public void trackUserRatingDeclined(int rating) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("star_count", String.valueOf(rating));
        logEvent("userRating_UserDidDeclineToRateApp", map);
    }

    public void trackUserRatingShareApp(int rating) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("star_count", String.valueOf(rating));
        logEvent("userRating_ShareApp", map);
    }

    public void trackOpenUrlRequest(String url) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("url", url);
        logEvent("openUrlRequest", map);
    }

    /**
     * Event names in the deeplink group use snake_case, unlike the camelCase tap events.
     */
    public void trackDeeplinkOpenTag(int tagId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("tag_id", String.valueOf(tagId));
        logEvent("deeplink_open_tag", map);
    }

    public void trackDeeplinkOpenTopic(int tagId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("topic_id", String.valueOf(tagId));
        logEvent("deeplink_open_topic", map);
    }

    public void trackDeeplinkSearchTopics(String topicName) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("topic_name", topicName);
        logEvent("deeplink_search_topics", map);
    }

    /**
     * The install variants also record the link source under "media".
     */
    public void trackDeeplinkInstallOpenTag(int tagId, String deeplinkFrom) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("tag_id", String.valueOf(tagId));
        map.put("media", deeplinkFrom);
        logEvent("deeplink_install_open_tag", map);
    }

    public void trackDeeplinkInstallOpenTopic(int tagId, String deeplinkFrom) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("topic_id", String.valueOf(tagId));
        map.put("media", deeplinkFrom);
        logEvent("deeplink_install_open_topic", map);
    }

    public void trackDeeplinkInstallSearchTopics(String topicName, String deeplinkFrom) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("topic_name", topicName);
        map.put("media", deeplinkFrom);
        logEvent("deeplink_install_search_topics", map);
    }

    /**
     * The source is recorded under "sns" here, not "media" as in the other install deeplinks.
     */
    public void trackDeeplinkInstallEvdezoCard(String deeplinkFrom) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("sns", deeplinkFrom);
        logEvent("deeplink_install_evdezo_card", map);
    }

    /**
     * level and hearted_count go under "level" and "heartedCount"; trackAchievementCheckLevel
     * sends the same keys under another event name.
     */
    public void trackAchievementShowLevelUp(int level, int hearted_count) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("level", String.valueOf(level));
        map.put("heartedCount", String.valueOf(hearted_count));
        logEvent("achievement_showLevelUp", map);
    }

    public void trackAchievementCheckLevel(int level, int hearted_count) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("level", String.valueOf(level));
        map.put("heartedCount", String.valueOf(hearted_count));
        logEvent("achievement_checkLevel", map);
    }

    public void trackSwitchedPushSetting(String type, boolean action) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", type);
        map.put("action", String.valueOf(action));
        logEvent("switchedPushSetting", map);
    }

    /**
     * type, url and push_id are put as given; is_manual is "true" or "false".
     */
    public void trackNotificationOpen(String type, String url, boolean isManual, String push_id) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", type);
        map.put("url", url);
        map.put("is_manual", String.valueOf(isManual));
        map.put("push_id", push_id);
        logEvent("notification_open", map);
    }

    /**
     * Sends the same migrationTapped event name as trackMigrationTapped, so reports cannot tell
     * the two callers apart.
     */
    public void trackMigrationScreenTapped() {
        sendPlainEvent("migrationTapped");
    }

    public void trackMigrationPrepareTapped() {
        sendPlainEvent("migrationPrepareTapped");
    }

    /**
     * This and the next two methods each send only user_id, under different event names.
     */
    public void trackPostUserMigration(int user_id) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", String.valueOf(user_id));
        logEvent("postUserMigration", map);
    }

    public void trackGetUserMigration(int user_id) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", String.valueOf(user_id));
        logEvent("getUserMigration", map);
    }

    public void trackPutUserMigration(int user_id) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", String.valueOf(user_id));
        logEvent("putUserMigration", map);
    }

    /**
     * lowMemory is on the Amplitude exclusion list, so only Firebase records it.
     */
    public void trackLowMemory() {
        sendPlainEvent("lowMemory");
    }

    /**
     * The ad impression, view-impression and click events share the placement, position and
     * network keys; only the event name differs.
     */
    public void trackAdImpression(String placement, int position, String network) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("placement", placement);
        map.put("position", String.valueOf(position));
        map.put("network", network);
        logEvent("ad_imp", map);
    }

    /**
     * Sends only the placement, with no position or network.
     */
    public void trackFbAdImpression(String placement) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("placement", placement);
        logEvent("ad_fb_imp", map);
    }

    public void trackAdViewImpression(String placement, int position, String network) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("placement", placement);
        map.put("position", String.valueOf(position));
        map.put("network", network);
        logEvent("ad_vimp", map);
    }

    public void trackAdClick(String placement, int position, String network) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("placement", placement);
        map.put("position", String.valueOf(position));
        map.put("network", network);
        logEvent("ad_click", map);
    }

    /**
     * releaseNotePopup is on the Amplitude exclusion list, so only Firebase records it.
     */
    public void trackReleaseNotePopup() {
        sendPlainEvent("releaseNotePopup");
    }

    /**
     * The HTTP-style status number is sent as a string, so 404 becomes "404".
     */
    public void trackApiError(int status) {
        Map<String, String> propertyMap = new HashMap<>();
        propertyMap.put("status_code", String.valueOf(status));
        logEvent("api_error", propertyMap);
    }

    /**
     * 指定されたトピックとプロパティでイベントを送信する.
     * GA に対してはCustom Dimmension に対応するパラメータを、
     * amplitude に対しては EventProperties に合わせたパラメータで送信
     */
    private void sendEvent(String topic, Map<String, String> property) {

        // プロパティ初期化
        if (property == null)
            property = new HashMap<String, String>();
        // The context keys are written into the map that was passed in, replacing any same-named
        // entries. A map handed to trackScreenView is therefore changed for its caller too. A null
        // map is replaced by a fresh one first, so plain events carry just these four keys.
        property.put("root", rootScreen);
        property.put("beforeContext", previousScreen);
        property.put("context", currentScreen);
        // Every event is tagged with the fixed platform value "Android".
        property.put("platform", "Android");

        // Amplitudeにイベントを送信
        if (!Arrays.asList(
                "back",
                "topicTapped",
                "textFormTapped",
                "nicknameRandomTapped",
                "lowMemory",
                "releaseNotePopup"
        ).contains(topic))
            amplitudeClient.logEvent(topic, new org.json.JSONObject(property));

        // GAにイベントを送信
        Bundle bundle = new Bundle();
        // Firebase receives every event, including the six names kept off Amplitude by the list
        // above, with each property copied as a string parameter.
        for (Map.Entry<String, String> entry : property.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        // The event name is passed to Firebase unchanged. Screen events therefore arrive as
        // "screen_" plus the screen name.
        firebaseAnalytics.logEvent(topic, bundle);

        // Debug log of the event name and the final property map, including the context keys added
        // above.
        Log.d("Amplitude-GA", topic + ", "+ " " + property.toString());
    }

    /**
     * プロパティを送信しない、シンプルなイベント送信
     */
    private void sendPlainEvent(String topic) {
        // A null map makes sendEvent start from an empty map, so the event carries only root,
        // beforeContext, context and platform.
        logEvent(topic, null);
    }

    /**
     * A single pass-through that every track method uses to reach sendEvent.
     */
    private void logEvent(String topic, Map<String, String> property) {
        sendEvent(topic, property);
    }

    /**
     * Screen change with no extra properties.
     */
    public void trackScreen(String screenName) {
        trackScreenView(screenName, null);
    }

    /**
     * Sends a screen event only when the screen name differs from the current one, so repeated
     * calls for the same screen log nothing.
     */
    public void trackScreenView(String screenName, Map<String, String> property) {
        // TextUtils.equals treats two nulls as equal. For example, with currentScreen "home",
        // trackScreen("home") sends nothing, but trackScreen("search") sends one event.
        if (!TextUtils.equals(currentScreen, screenName)) {
            // The fields change before sendEvent runs, so the event's own context is already the
            // new screen. In the example, beforeContext is "home" and context is "search".
            previousScreen = currentScreen;
            currentScreen = screenName;
            // String concatenation turns a null screen name into "screen_null".
            String screenEvent = "screen_" + currentScreen;
            sendEvent(screenEvent, property);
        }
    }

    /**
     * Sets the value attached as "root" to all later events; events already sent are unaffected.
     */
    public void setRootScreen(String rootScreen) {
        this.rootScreen = rootScreen;
    }

    /**
     * The membership flag is reported under "is_permitted".
     */
    public void trackWowowLoginFinished(boolean isWowowMember) {
        Map<String, String> property = new HashMap<>();
        property.put("is_permitted", String.valueOf(isWowowMember));
        logEvent("wowow_loginFinished", property);
    }

    /**
     * A resume always sends streaming_resume. A pause sends streaming_pause only when duration_ms
     * is non-zero, so a pause at 0 ms sends nothing.
     */
    public void trackStreamingResumeOrPause(boolean isResume, int topic_id, int duration_ms, boolean isExpanded) {
        Map<String, String> property = new HashMap<>();
        property.put("topic_id", String.valueOf(topic_id));
        property.put("duration", String.valueOf(duration_ms));
        if (isExpanded)
            property.put("streaming_window_status", "expanded");
        else
            property.put("streaming_window_status", "default");
        // Example: (false, 7, 0, true) sends nothing, while (false, 7, 1500, true) sends
        // streaming_pause with duration "1500" and status "expanded".
        if (isResume)
            logEvent("streaming_resume", property);
        else if (duration_ms != 0)
            logEvent("streaming_pause", property);
    }

    /**
     * Unlike pause, stop is always sent, even at 0 ms; isFinished is reported as is_completed.
     */
    public void trackStreamingStop(int topic_id, int duration_ms, boolean isExpanded, boolean isFinished) {
        Map<String, String> property = new HashMap<>();
        property.put("topic_id", String.valueOf(topic_id));
        property.put("duration", String.valueOf(duration_ms));
        if (isExpanded)
            property.put("streaming_window_status", "expanded");
        else
            property.put("streaming_window_status", "default");
        property.put("is_completed", String.valueOf(isFinished));
        logEvent("streaming_stop", property);
    }

    /**
     * The window status comes from a size string. Only an exact "large" gives "expanded"; anything
     * else, including null, gives "default".
     */
    public void trackStreamingExpand(int topic_id, int duration_ms, String screenSize) {
        Map<String, String> property = new HashMap<>();
        property.put("topic_id", String.valueOf(topic_id));
        property.put("duration", String.valueOf(duration_ms));
        if (TextUtils.equals(screenSize, "large"))
            property.put("streaming_window_status", "expanded");
        else
            property.put("streaming_window_status", "default");
        logEvent("streaming_expand", property);
    }

    /**
     * Uses the same "large"-to-"expanded" mapping as trackStreamingExpand, and also sends talk_id.
     */
    public void trackStreamingResumeFromDuration(int topic_id, int talk_id, int duration_ms, String screenSize) {
        Map<String, String> property = new HashMap<>();
        property.put("topic_id", String.valueOf(topic_id));
        property.put("talk_id", String.valueOf(talk_id));
        property.put("duration", String.valueOf(duration_ms));
        if (TextUtils.equals(screenSize, "large"))
            property.put("streaming_window_status", "expanded");
        else
            property.put("streaming_window_status", "default");
        logEvent("streaming_resume_from_certain_duration", property);
    }

    /**
     * The window status comes from the isExpanded boolean here, not from a size string.
     */
    public void trackStreamingMoveSeekbar(int topic_id, int duration_ms, boolean isExpanded) {
        Map<String, String> property = new HashMap<>();
        property.put("topic_id", String.valueOf(topic_id));
        property.put("duration", String.valueOf(duration_ms));
        if (isExpanded)
            property.put("streaming_window_status", "expanded");
        else
            property.put("streaming_window_status", "default");
        logEvent("streaming_move_seekbar", property);
    }

    /**
     * The size string maps to the window status the same way as in trackStreamingExpand.
     */
    public void trackStreamingMoveSeekbarOnPostTalk(int topic_id, int duration_ms, String screenSize) {
        Map<String, String> property = new HashMap<>();
        property.put("topic_id", String.valueOf(topic_id));
        property.put("duration", String.valueOf(duration_ms));
        if (TextUtils.equals(screenSize, "large"))
            property.put("streaming_window_status", "expanded");
        else
            property.put("streaming_window_status", "default");
        logEvent("streaming_move_seekbar_on_post_talk", property);
    }

    /**
     * Shares the postCommentTapped event name with trackPostCommentTapped. This variant adds
     * streaming_window_status, which marks comments posted from the streaming screen.
     */
    public void trackPostCommentStreaming(int topic_id, String screenSize) {
        Map<String, String> property = new HashMap<>();
        property.put("comment_id", String.valueOf(topic_id));
        if (TextUtils.equals(screenSize, "large"))
            property.put("streaming_window_status", "expanded");
        else
            property.put("streaming_window_status", "default");
        logEvent("postCommentTapped", property);
    }
}
