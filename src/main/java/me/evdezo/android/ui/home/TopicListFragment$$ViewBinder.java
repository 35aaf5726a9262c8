/*
 * Looks up the fragment's list and swipe-refresh views by id, casts them to the field types and
 * assigns them; unbind sets both fields back to null.
 */
package me.evdezo.android.ui.home;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import me.evdezo.android.R;

public class TopicListFragment$$ViewBinder<T extends me.evdezo.android.ui.home.TopicListFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView fails, quoting the field name, when the id is absent from the layout.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.list, "field 'list'");
        target.list = finder.castView(view, R.id.list, "field 'list'");
        view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
        target.swipeRefreshLayout = finder.castView(view, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
    }

    @Override public void unbind(T target) {
        target.list = null;
        target.swipeRefreshLayout = null;
    }
}
