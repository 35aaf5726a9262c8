/*
 * Binds EvdezoPointView's three text views and its two click targets. The achievement tag view
 * runs onTagClick and the more-info button runs moreDetailClick. unbind clears the three fields
 * but leaves the listeners on the views.
 */
package me.evdezo.android.ui.profile;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.evdezo.android.R;

/**
 * ButterKnife binder for EvdezoPointView. The achievement_tag view is both stored in a field and
 * given the tag-click listener.
 */
public class EvdezoPointView$$ViewBinder<T extends EvdezoPointView> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.evdezo_point, "field 'evdezoPointView'");
    target.evdezoPointView = finder.castView(view, R.id.evdezo_point, "field 'evdezoPointView'");
    view = finder.findRequiredView(source, R.id.achievement_tag, "field 'achievementTagView' and method 'onTagClick'");
    target.achievementTagView = finder.castView(view, R.id.achievement_tag, "field 'achievementTagView'");
    // The listener is attached while view still holds the achievement_tag view. The next lookup
    // reassigns view, so this call must stay before it.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onTagClick();
        }
      });
    view = finder.findRequiredView(source, R.id.achievement_label, "field 'achievementLabelView'");
    target.achievementLabelView = finder.castView(view, R.id.achievement_label, "field 'achievementLabelView'");
    // The more-info button has no field, so it is found only to receive its click handler.
    view = finder.findRequiredView(source, R.id.more_info_button, "method 'moreDetailClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.moreDetailClick();
        }
      });
  }

  @Override
  public void unbind(T target) {
    target.evdezoPointView = null;
    target.achievementTagView = null;
    target.achievementLabelView = null;
  }
}
