/*
 * Binds TalkHeartView's heart image and love count text by id when the view's constructor binds
 * it, throwing if either id is missing or of the wrong type, and nulls both fields on unbind.
 */
package me.evdezo.android.ui.view;

import android.view.View;

import butterknife.ButterKnife;

import me.evdezo.android.R;

public class TalkHeartView$$ViewBinder<T extends me.evdezo.android.ui.view.TalkHeartView> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.heart, "field 'heartImage'");
        target.heartImage = finder.castView(view, R.id.heart, "field 'heartImage'");
        view = finder.findRequiredView(source, R.id.love_count, "field 'loveCountView'");
        target.loveCountView = finder.castView(view, R.id.love_count, "field 'loveCountView'");
    }

    @Override
    public void unbind(T target) {
        target.heartImage = null;
        target.loveCountView = null;
    }
}
