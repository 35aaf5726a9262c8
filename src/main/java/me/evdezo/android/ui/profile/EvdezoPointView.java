/*
 * Custom header that inflates its own children and shows the evdezo point and an achievement. The
 * achievement comes either from a JsonAchievement or from the tag and label AchievementManager
 * holds for the current one. Taps go to an ActionListener, which is the Context when that Context
 * implements it. The more-info button asks the listener for details, and the tag opens that tag's
 * topics screen through launchIntent.
 */
package me.evdezo.android.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.evdezo.android.R;
import me.evdezo.android.data.model.TopicTag;
import me.evdezo.android.data.model.cache.SessionManager;
import me.evdezo.android.data.model.json.JsonAchievement;
import me.evdezo.android.data.model.json.JsonLovePoint;
import me.evdezo.android.data.model.json.JsonTag;
import me.evdezo.android.ui.topic.TagTopicsActivity;
import me.evdezo.android.utils.AchievementManager;
import me.evdezo.android.utils.AnalyticsTracker;

/**
 * Profile header showing the evdezo point and the current achievement's tag and label.
 */
public class EvdezoPointView extends RelativeLayout {
    interface ActionListener {
        void onMoreDetail();

        void launchIntent(Intent intent);
    }

    @Bind(R.id.evdezo_point)
    TextView evdezoPointView;

    @Bind(R.id.achievement_tag)
    TextView achievementTagView;

    @Bind(R.id.achievement_label)
    TextView achievementLabelView;

    private JsonAchievement achievement;

    private ActionListener listener;

    public EvdezoPointView(Context context) {
        this(context, null);
    }

    public EvdezoPointView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EvdezoPointView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // This is the only place listener is set, so a host Context that does not implement
        // ActionListener gets no callbacks.
        if (context instanceof  ActionListener) {
            listener = (ActionListener) context;
        }

        // The layout is inflated into this view, and then bind(this) finds the child views inside
        // the view itself.
        LayoutInflater.from(context).inflate(R.layout.view_evdezo_point_container, this, true);
        ButterKnife.bind(this);
    }

    public void setAchievement(JsonAchievement achievement) {
        this.achievement = achievement;
        achievementLabelView.setText(achievement.getLabel());

        JsonTag tag = achievement.getTag();
        // With a tag, the label is plain text. Without one, the tag view is hidden and the label
        // is rebuilt from profile_achievement_label_only and rendered as HTML.
        if (tag != null) {
            achievementTagView.setText(tag.getName());
        } else {
            achievementTagView.setVisibility(View.GONE);
            achievementLabelView.setText(Html.fromHtml(getContext().getString(
                    R.string.profile_achievement_label_only, achievement.getLabel())));
        }
    }

    public void setLovePoint(JsonLovePoint lovePoint) {
        evdezoPointView.setText(String.valueOf(lovePoint.getEvdezoPoint()));
    }

    public void showCurrentAchievement() {
        // Both views are hidden first and reappear only when AchievementManager returns a
        // non-empty tag and a non-empty label. If either is empty, both stay gone.
        achievementTagView.setVisibility(View.GONE);
        achievementLabelView.setVisibility(View.GONE);

        String tag = AchievementManager.getCurrentTag(getContext());
        String label = AchievementManager.getCurrentLabel(getContext());
        if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(label)) {
            achievementTagView.setText(tag);
            achievementLabelView.setText(Html.fromHtml(getContext().getString(
                    R.string.profile_achievement_label, label)));
            achievementTagView.setVisibility(View.VISIBLE);
            achievementLabelView.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.more_info_button)
    void moreDetailClick() {
        if (listener != null) {
            listener.onMoreDetail();
        }
    }

    @OnClick(R.id.achievement_tag)
    void onTagClick() {
        // Only setAchievement sets achievement, so it must have run before the tag can be tapped.
        JsonTag tag = achievement.getTag();
        if (tag != null) {
            int level = achievement.getLevel();
            // Level 0 skips the analytics event but still opens the tag screen.
            if(level != 0) {
                AnalyticsTracker.getInstance().trackAchievementTagTapped(
                        SessionManager.getInstance(getContext()).getAppUserId(),
                        tag.getName(),
                        tag.getTopicsCount(),
                        level
                );
            }
            Intent intent = TagTopicsActivity.createIntentWithTag(getContext(), new TopicTag(tag));
            // Unlike in moreDetailClick, listener is used here without a null check, so the
            // hosting Context must implement ActionListener for tag taps.
            listener.launchIntent(intent);
        }
    }

}
