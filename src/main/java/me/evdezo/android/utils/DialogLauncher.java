/*
 * Routes tutorial and review prompts to TutorialSuggestions and ReviewSuggestions. Before most
 * prompts it bumps a TutorialCounters count and passes the updated count on.
 */
package me.evdezo.android.utils;

import android.content.Context;
import android.support.v4.app.FragmentManager;

public class DialogLauncher {

    public static void showOpenTopicTutorial(Context c, FragmentManager manager) {
        TutorialSuggestions.showHeartSuggestion(c, manager);
    }

    public static void showHeartTagTutorial(Context c, FragmentManager manager) {
        // The increment comes first, so the suggestion receives a count that includes this call,
        // e.g. 1 on the first call.
        TutorialCounters.incrementLoveCount(c);
        TutorialSuggestions.showRepeatedHeartSuggestion(c, manager, TutorialCounters.getLoveCount(c));
    }

    public static void showPostCommentTutorial(Context c, FragmentManager manager) {
        TutorialCounters.incrementFollowTagCount(c);
        TutorialSuggestions.showCompleteSuggestion(c, manager, TutorialCounters.getFollowTagCount(c));
    }

    public static void showCompleteTutorial(Context c, FragmentManager manager) {
        TutorialCounters.incrementTopicOpenCount(c);
        TutorialSuggestions.showCommentPostSuggestion(c, manager, TutorialCounters.getTopicOpenCount(c));
    }

    public static void showTutorialWithLevel(Context c, FragmentManager manager, int level) {
        TutorialCounters.incrementUserLogTalkCount(c);
        // The review prompt is tried first, with the level and the log-talk count, and then the
        // heart-topic suggestion.
        ReviewSuggestions.showReviewSuggestion(c, manager, level, TutorialCounters.getUserLogTalkCount(c));
        TutorialSuggestions.showHeartTopicSuggestion(c, manager);
    }

    public static void clearTutorialState(Context c) {
        // Delegates only to ReviewSuggestions.markReviewSent; no TutorialCounters count is touched
        // here.
        ReviewSuggestions.markReviewSent(c);
    }
}
