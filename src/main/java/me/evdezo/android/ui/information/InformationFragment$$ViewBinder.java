/*
 * Wires up the information fragment's three views. It finds each required view by id and stores it
 * on the fragment, and unbind clears the same three fields.
 */
package me.evdezo.android.ui.information;

import android.view.View;

import butterknife.ButterKnife;

import me.evdezo.android.R;

public class InformationFragment$$ViewBinder<T extends InformationFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.list, "field 'list'");
        target.list = finder.castView(view, R.id.list, "field 'list'");
        view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
        target.swipeRefreshLayout = finder.castView(view, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
        view = finder.findRequiredView(source, R.id.empty_text, "field 'emptyView'");
        // The empty view is stored with no cast because the field is a plain View.
        target.emptyView = view;
    }

    @Override
    public void unbind(T target) {
        target.list = null;
        target.swipeRefreshLayout = null;
        target.emptyView = null;
    }
}
