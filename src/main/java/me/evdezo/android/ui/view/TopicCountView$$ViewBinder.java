/*
 * Binds TopicCountView's two icons and two count texts by id. Whichever of its two layouts
 * TopicCountView inflates must hold all four ids, because each lookup throws when an id is missing
 * or a view has the wrong type. unbind sets all four fields to null.
 */
package me.evdezo.android.ui.view;

import android.view.View;

import butterknife.ButterKnife;

import me.evdezo.android.R;

public class TopicCountView$$ViewBinder<T extends me.evdezo.android.ui.view.TopicCountView> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.talks_count_icon, "field 'talksCountIcon'");
        target.talksCountIcon = finder.castView(view, R.id.talks_count_icon, "field 'talksCountIcon'");
        view = finder.findRequiredView(source, R.id.talks_count, "field 'talksCountView'");
        target.talksCountView = finder.castView(view, R.id.talks_count, "field 'talksCountView'");
        view = finder.findRequiredView(source, R.id.followed_count_icon, "field 'followedCountIcon'");
        target.followedCountIcon = finder.castView(view, R.id.followed_count_icon, "field 'followedCountIcon'");
        view = finder.findRequiredView(source, R.id.followed_count, "field 'followedCountView'");
        target.followedCountView = finder.castView(view, R.id.followed_count, "field 'followedCountView'");
    }

    @Override
    public void unbind(T target) {
        // Once these are null, setTalksCount and setFollowedCount would throw NullPointerException
        // until the view is bound again.
        target.talksCountIcon = null;
        target.talksCountView = null;
        target.followedCountIcon = null;
        target.followedCountView = null;
    }
}
