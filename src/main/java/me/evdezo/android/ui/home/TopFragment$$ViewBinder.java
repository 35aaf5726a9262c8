/*
 * Implements ButterKnife's ViewBinder for TopFragment. bind looks up the two required views in the
 * source view by id, casts them, and stores them in the fragment's list and swipeRefreshLayout
 * fields.
 */
package me.evdezo.android.ui.home;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import me.evdezo.android.R;

public class TopFragment$$ViewBinder<T extends TopFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is absent from the inflated layout, and the quoted
        // field name is the text used in that failure.
        view = finder.findRequiredView(source, R.id.list, "field 'list'");
        target.list = finder.castView(view, R.id.list, "field 'list'");
        view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
        target.swipeRefreshLayout = finder.castView(view, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
    }

    /**
     * Run through ButterKnife.unbind in onDestroyView(), which leaves both fields null.
     */
    @Override public void unbind(T target) {
        target.list = null;
        target.swipeRefreshLayout = null;
    }
}
