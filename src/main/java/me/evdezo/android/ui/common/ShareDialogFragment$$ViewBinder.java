/*
 * Wires the four share buttons of a ShareDialogFragment layout to its onShareClicked method,
 * passing the clicked view so the fragment can tell the buttons apart by id.
 */
package me.evdezo.android.ui.common;

import android.view.View;

import me.evdezo.android.R;

/**
 * Binds the share buttons of ShareDialogFragment to its onShareClicked method.
 */
public class ShareDialogFragment$$ViewBinder<T extends ShareDialogFragment> implements butterknife.ButterKnife.ViewBinder<T> {
        /**
         * Each button is looked up in source, the root view given to ButterKnife.bind, and gets
         * its own debouncing listener, which ignores repeated clicks in quick succession.
         */
        @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
          View view;
          // The third argument is text for the error raised when the id is absent from the layout,
          // so a layout lacking any of these buttons fails at bind time.
          view = finder.findRequiredView(source, R.id.copy_link, "method 'onShareClicked'");
          view.setOnClickListener(
            new butterknife.internal.DebouncingOnClickListener() {
              @Override public void doClick(
                android.view.View v
              ) {
                target.onShareClicked(v);
              }
            });
          view = finder.findRequiredView(source, R.id.share_twitter, "method 'onShareClicked'");
          view.setOnClickListener(
            new butterknife.internal.DebouncingOnClickListener() {
              @Override public void doClick(
                android.view.View v
              ) {
                target.onShareClicked(v);
              }
            });
          view = finder.findRequiredView(source, R.id.share_line, "method 'onShareClicked'");
          view.setOnClickListener(
            new butterknife.internal.DebouncingOnClickListener() {
              @Override public void doClick(
                android.view.View v
              ) {
                target.onShareClicked(v);
              }
            });
          view = finder.findRequiredView(source, R.id.share_other, "method 'onShareClicked'");
          view.setOnClickListener(
            new butterknife.internal.DebouncingOnClickListener() {
              @Override public void doClick(
                android.view.View v
              ) {
                target.onShareClicked(v);
              }
            });
        }

        /**
         * Only listeners are set and no fields are bound, so there is nothing to clear.
         */
        @Override public void unbind(T target) {
        }
      }
