/*
 * Shows a talks count and a followed count in a horizontal row, using a separate layout when its
 * context is HomeActivity. Counts are set as plain numbers, and setVisibility(boolean) fades the
 * whole row in or out.
 */
package me.evdezo.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import me.evdezo.android.R;
import me.evdezo.android.ui.home.HomeActivity;

/**
 * 話題のトーク数とフォロー数を表示するView
 * HomeActivity 上ではホーム用のレイアウトを使う
 */
public class TopicCountView extends LinearLayout {
    @Bind(R.id.talks_count_icon)
    ImageView talksCountIcon;
    @Bind(R.id.talks_count)
    TextView talksCountView;

    @Bind(R.id.followed_count_icon)
    ImageView followedCountIcon;
    @Bind(R.id.followed_count)
    TextView followedCountView;

    public TopicCountView(Context context) {
        this(context, null);
    }

    public TopicCountView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopicCountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);

        // The check is made on the context passed in. A view created with any other context,
        // including a wrapper around HomeActivity, gets the default layout.
        LayoutInflater.from(context).inflate(context instanceof HomeActivity
                ? R.layout.view_topic_count_for_home
                : R.layout.view_topic_count, this, true);
        ButterKnife.bind(this);
    }

    /**
     * Overloads setVisibility(int) rather than overriding it. It animates alpha to 1 or 0 over 300
     * ms and leaves the visibility flag unchanged, so a faded-out row still takes up its space.
     */
    public void setVisibility(boolean visible) {
        animate().setDuration(300).alpha(visible ? 1.0f : 0.0f);
    }

    public void setTalksCount(int count) {
        talksCountView.setText(String.valueOf(count));
    }

    public void setFollowedCount(int count) {
        followedCountView.setText(String.valueOf(count));
    }
}
