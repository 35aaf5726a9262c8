/*
 * Binds TagView's body text and heart view by id, wires their clicks to onBodyClick and
 * onHeartClick, and clears both fields on unbind.
 */
package me.evdezo.android.ui.view;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.evdezo.android.R;

public class TagView$$ViewBinder<T extends me.evdezo.android.ui.view.TagView> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.body, "field 'bodyView' and method 'onBodyClick'");
        // castView checks that the body is a TextView. The heart field is a plain View, so below
        // it is assigned without a cast.
        target.bodyView = finder.castView(view, R.id.body, "field 'bodyView'");
        // DebouncingOnClickListener ignores further clicks, on any view that uses it, until a
        // message posted after the first click has run. A fast double tap therefore reaches the
        // target once.
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onBodyClick();
                }
            });
        view = finder.findRequiredView(source, R.id.heart, "field 'heartView' and method 'onHeartClick'");
        target.heartView = view;
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onHeartClick();
                }
            });
    }

    @Override
    public void unbind(T target) {
        target.bodyView = null;
        target.heartView = null;
    }
}
