/*
 * Connects a TutorialDialogFragment to its inflated layout. bind looks up the icon, text and image
 * views by id and assigns them to the fragment's fields, then routes close-button clicks to
 * onCloseButtonClicked. unbind clears the three fields again.
 */
package me.evdezo.android.utils;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.evdezo.android.R;

public class TutorialDialogFragment$$ViewBinder<T extends TutorialDialogFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is missing from the layout, and the description
        // string names the field in that error.
        view = finder.findRequiredView(source, R.id.icon, "field 'iconView'");
        target.iconView = finder.castView(view, R.id.icon, "field 'iconView'");
        view = finder.findRequiredView(source, R.id.tutorial_dialog_text, "field 'textView'");
        target.textView = finder.castView(view, R.id.tutorial_dialog_text, "field 'textView'");
        view = finder.findRequiredView(source, R.id.tutorial_image, "field 'imageView'");
        target.imageView = finder.castView(view, R.id.tutorial_image, "field 'imageView'");
        view = finder.findRequiredView(source, R.id.tutorial_dialog_close_button, "method 'onCloseButtonClicked'");
        // The debouncing listener ignores repeat clicks that arrive before the previous click has
        // been handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clickedView) {
                target.onCloseButtonClicked();
            }
        });
    }

    @Override public void unbind(T target) {
        target.iconView = null;
        target.textView = null;
        target.imageView = null;
    }
}
