/*
 * Connects EvdezoCardActivity to its views for ButterKnife. bind looks up each id in source,
 * stores the card in evdezoCard, and attaches listeners that call back into the activity. Switch
 * listeners pass on only the new checked state. All four buttons share one handler,
 * onShareClicked, which branches on the view it receives. unbind clears only the evdezoCard field,
 * so the listeners stay attached to the views.
 */
package me.evdezo.android.ui.profile;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.evdezo.android.R;

/**
 * Wires the card, three visibility switches and four share buttons to EvdezoCardActivity. Every id
 * is required, so a layout missing one fails during bind.
 */
public class EvdezoCardActivity$$ViewBinder<T extends me.evdezo.android.ui.profile.EvdezoCardActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string is used only in the error raised when the id is missing or the view
    // has the wrong type.
    view = finder.findRequiredView(source, R.id.evdezo_card, "field 'evdezoCard'");
    target.evdezoCard = finder.castView(view, R.id.evdezo_card, "field 'evdezoCard'");
    // The cast requires each switch view to be a CompoundButton, and the listener ignores the
    // button argument.
    view = finder.findRequiredView(source, R.id.switch_icon, "method 'onChangedIconSwitch'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          target.onChangedIconSwitch(p1);
        }
      });
    view = finder.findRequiredView(source, R.id.switch_name, "method 'onChangedNameSwitch'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          target.onChangedNameSwitch(p1);
        }
      });
    view = finder.findRequiredView(source, R.id.switch_level, "method 'onChangedLevelSwitch'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          target.onChangedLevelSwitch(p1);
        }
      });
    view = finder.findRequiredView(source, R.id.download_card, "method 'onShareClicked'");
    // DebouncingOnClickListener collapses rapid repeated taps into one doClick, so a fast double
    // tap does not save or share the card twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onShareClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.share_twitter, "method 'onShareClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onShareClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.share_line, "method 'onShareClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onShareClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.share_other, "method 'onShareClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onShareClicked(p0);
        }
      });
  }

  @Override public void unbind(T target) {
    target.evdezoCard = null;
  }
}
