/*
 * Turns paged topic, user and talk responses into page models, dropping items the user has
 * blocked, and prunes tag lists of known category ids. Each map method reads the blocked ids once,
 * filters the items through an RxJava Observable, collects the survivors into one list and wraps
 * it with the response's paging. The returned Observable emits a single page. The tag filters use
 * the same pipeline but block on it and return the list directly.
 */
package me.evdezo.android.data.api;

import android.content.Context;

import java.util.List;

import me.evdezo.android.data.model.TalkPage;
import me.evdezo.android.data.model.TopicPage;
import me.evdezo.android.data.model.TopicTag;
import me.evdezo.android.data.model.UserPage;
import me.evdezo.android.data.model.json.JsonTag;
import me.evdezo.android.data.model.json.JsonTalk;
import me.evdezo.android.data.model.json.JsonTopic;
import me.evdezo.android.data.model.json.JsonUser;
import me.evdezo.android.data.model.json.Meta;
import me.evdezo.android.data.model.json.TalksResponse;
import me.evdezo.android.data.model.json.TopicsResponse;
import me.evdezo.android.data.model.json.UsersResponse;
import me.evdezo.android.ui.home.CategoryManager;
import me.evdezo.android.utils.BlockedIdStore;

public class TopicResponseMapper {

    /**
     * Paging is taken from the response unchanged, so it does not reflect filtering: with 20
     * topics of which 3 are blocked, the page holds 17 items but keeps the server's paging values.
     */
    public static rx.Observable<TopicPage> mapTopics(TopicsResponse response, Context context) {
        final List<JsonTopic> jsonTopics = response.getResources().getTopics();

        final Meta.Paging paging = response.getMeta().getPaging();

        // The blocked ids are read when this method runs, not when the Observable is subscribed,
        // so later changes to the store are not seen.
        final List<Integer> blockedTopicIds = BlockedIdStore.getBlockedTopicIds(context);
        final List<Integer> blockedUserIds = BlockedIdStore.getBlockedUserIds(context);

        // Each topic needs a non-null user, because the filter reads every item's author id.
        return rx.Observable.from(jsonTopics)
                .filter(new rx.functions.Func1<JsonTopic, Boolean>() {
                    @Override
                    public Boolean call(JsonTopic jsonTopic) {

                        // Filter out topics posted by blocked user or blocked topics
                        boolean blockedUser = blockedUserIds.contains(jsonTopic.getUser().getId());
                        boolean blockedTopic = blockedTopicIds.contains(jsonTopic.getId());
                        // Topics that are not alive are dropped even when neither the topic nor
                        // its author is blocked.
                        boolean nonDead = jsonTopic.isAlive();

                        return !blockedUser && !blockedTopic && nonDead;
                    }
                })
                .toList()
                .map(new rx.functions.Func1<List<JsonTopic>, TopicPage>() {
                    @Override
                    public TopicPage call(List<JsonTopic> jsonTopics) {
                        // An empty response, or one where every item is filtered out, still yields
                        // a page with an empty list.
                        return new TopicPage(paging, jsonTopics);
                    }
                });
    }

    /**
     * Same pipeline as mapTopics, but the only check is the user's own id against the blocked user
     * ids; there is no alive check.
     */
    public static rx.Observable<UserPage> mapUsers(UsersResponse response, Context context) {
        final List<JsonUser> jsonUsers = response.getResources().getUsers();

        final Meta.Paging paging = response.getMeta().getPaging();

        final List<Integer> blockedUserIds = BlockedIdStore.getBlockedUserIds(context);

        return rx.Observable.from(jsonUsers)
                .filter(new rx.functions.Func1<JsonUser, Boolean>() {
                    @Override
                    public Boolean call(JsonUser jsonUser) {

                        // Filter out blocked users
                        boolean blockedUser = blockedUserIds.contains(jsonUser.getId());

                        return !blockedUser;
                    }
                })
                .toList()
                .map(new rx.functions.Func1<List<JsonUser>, UserPage>() {
                    @Override
                    public UserPage call(List<JsonUser> jsonUsers) {
                        return new UserPage(paging, jsonUsers);
                    }
                });
    }

    /**
     * A talk is dropped when its author is blocked or its own id is among the blocked comment ids,
     * and each talk needs a non-null user.
     */
    public static rx.Observable<TalkPage> mapTalks(TalksResponse response, Context context) {
        final List<JsonTalk> jsonTalks = response.getResources().getTalks();

        final Meta.Paging paging = response.getMeta().getPaging();

        final List<Integer> blockedUserIds = BlockedIdStore.getBlockedUserIds(context);

        final List<Integer> blockedCommentIds = BlockedIdStore.getBlockedCommentIds(context);

        return rx.Observable.from(jsonTalks)
                .filter(new rx.functions.Func1<JsonTalk, Boolean>() {
                    @Override
                    public Boolean call(JsonTalk jsonTalk) {

                        // Filter out talks posted by blocked user or blocked talks
                        boolean blockedUser = blockedUserIds.contains(jsonTalk.getUser().getId());
                        boolean blockedTalk = blockedCommentIds.contains(jsonTalk.getId());

                        return !blockedUser
                                && !blockedTalk;
                    }
                })
                .toList()
                .map(new rx.functions.Func1<List<JsonTalk>, TalkPage>() {
                    @Override
                    public TalkPage call(List<JsonTalk> jsonTalks) {
                        return new TalkPage(paging, jsonTalks);
                    }
                });
    }

    /**
     * Keeps only the tags whose id is not a known category; from tags 1, 2 and 99, where 1 and 2
     * are known, it returns just 99. single() succeeds here because toList always emits exactly
     * one list.
     */
    public static List<TopicTag> filterUnknownTopicTags(List<TopicTag> topicTags) {
        return rx.Observable.from(topicTags)
                .filter(new rx.functions.Func1<TopicTag, Boolean>() {
                    @Override
                    public Boolean call(TopicTag topicTag) {
                        return !CategoryManager.isKnownCategoryId(topicTag.getId());
                    }
                })
                .toList()
                .toBlocking()
                .single();
    }

    /**
     * Applies the same category filter as filterUnknownTopicTags to the JSON tag model.
     */
    public static List<JsonTag> filterUnknownTags(List<JsonTag> tags) {
        return rx.Observable.from(tags)
                .filter(new rx.functions.Func1<JsonTag, Boolean>() {
                    @Override
                    public Boolean call(JsonTag tag) {
                        return !CategoryManager.isKnownCategoryId(tag.getId());
                    }
                })
                .toList()
                .toBlocking()
                .single();
    }

}
