package me.evdezo.android.utils;

import android.content.Context;
import android.support.v4.b.ab;

public class DialogLauncher {

    public static void showOpenTopicTutorial(Context c, ab manager) {
        SuggestionHelper.showHeartSuggestion(c, manager);
    }

    /**
     * Each launcher increments its counter before reading it, so the count passed on includes this
     * call. For example, a first call passes 1.
     */
    public static void showHeartTagTutorial(Context c, ab manager) {
        ActionCounter.incrementLoveCount(c);
        SuggestionHelper.showRepeatedHeartSuggestion(c, manager, ActionCounter.getLoveCount(c));
    }

    public static void showPostCommentTutorial(Context c, ab manager) {
        ActionCounter.incrementFollowTagCount(c);
        SuggestionHelper.showCompleteSuggestion(c, manager, ActionCounter.getFollowTagCount(c));
    }

    public static void showCompleteTutorial(Context c, ab manager) {
        ActionCounter.incrementTopicOpenCount(c);
        SuggestionHelper.showCommentPostSuggestion(c, manager, ActionCounter.getTopicOpenCount(c));
    }

    /**
     * The review suggestion is handled before the heart-topic suggestion. Both run on every call.
     */
    public static void showTutorialWithLevel(Context c, ab manager, int level) {
        ActionCounter.incrementUserLogTalkCount(c);
        ReviewHelper.showReviewSuggestion(c, manager, level, ActionCounter.getUserLogTalkCount(c));
        SuggestionHelper.showHeartTopicSuggestion(c, manager);
    }

    /**
     * Only marks the review as sent; no counters are reset.
     */
    public static void clearTutorialState(Context c) {
        ReviewHelper.markReviewSent(c);
    }
}
