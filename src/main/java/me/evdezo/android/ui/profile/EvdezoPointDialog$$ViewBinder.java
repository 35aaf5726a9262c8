/*
 * Binds the views of the evdezo point dialog layout to EvdezoPointDialog's fields and wires its OK
 * button. bind looks up each id in source, casts the view to the field's type and stores it.
 * unbind clears those fields again so the fragment stops holding the views. Because this class
 * assigns the fields directly, the dialog's annotated fields must stay non-private and keep these
 * names.
 */
package me.evdezo.android.ui.profile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.facebook.drawee.view.SimpleDraweeView;

import me.evdezo.android.R;

/**
 * ButterKnife binder for EvdezoPointDialog. Every id here must exist in the bound layout, since
 * findRequiredView fails and reports the quoted field name when a view is missing.
 */
public class EvdezoPointDialog$$ViewBinder<T extends EvdezoPointDialog> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // source is whatever ButterKnife.bind was given, here the inflated dialog view, and the Finder
    // decides how to search it for each id.
    View view;
    view = finder.findRequiredView(source, R.id.profile_image, "field 'profileImageView'");
    target.profileImageView = finder.castView(view, R.id.profile_image, "field 'profileImageView'");
    view = finder.findRequiredView(source, R.id.name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.evdezo_point, "field 'evdezoPointView'");
    target.evdezoPointView = finder.castView(view, R.id.evdezo_point, "field 'evdezoPointView'");
    view = finder.findRequiredView(source, R.id.level_up_congratulations, "field 'levelUpCongratulations'");
    // levelUpCongratulations and levelUpDescription are typed as plain View, so the found view is
    // stored without a castView step.
    target.levelUpCongratulations = view;
    view = finder.findRequiredView(source, R.id.counts_container, "field 'countsContainer'");
    target.countsContainer = finder.castView(view, R.id.counts_container, "field 'countsContainer'");
    view = finder.findRequiredView(source, R.id.all_post_count, "field 'allPostCountView'");
    target.allPostCountView = finder.castView(view, R.id.all_post_count, "field 'allPostCountView'");
    view = finder.findRequiredView(source, R.id.all_like_count, "field 'allLikeCountView'");
    target.allLikeCountView = finder.castView(view, R.id.all_like_count, "field 'allLikeCountView'");
    view = finder.findRequiredView(source, R.id.all_liked_count, "field 'allLikedCountView'");
    target.allLikedCountView = finder.castView(view, R.id.all_liked_count, "field 'allLikedCountView'");
    view = finder.findRequiredView(source, R.id.achievement_tag, "field 'achievementTagView'");
    target.achievementTagView = finder.castView(view, R.id.achievement_tag, "field 'achievementTagView'");
    view = finder.findRequiredView(source, R.id.level, "field 'levelView'");
    target.levelView = finder.castView(view, R.id.level, "field 'levelView'");
    view = finder.findRequiredView(source, R.id.title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.current_hearted, "field 'currentHeartedView'");
    target.currentHeartedView = finder.castView(view, R.id.current_hearted, "field 'currentHeartedView'");
    view = finder.findRequiredView(source, R.id.evdezo_point_to_level_up, "field 'evdezoPointToLevelUpView'");
    target.evdezoPointToLevelUpView = finder.castView(view, R.id.evdezo_point_to_level_up, "field 'evdezoPointToLevelUpView'");
    view = finder.findRequiredView(source, R.id.level_up_description, "field 'levelUpDescription'");
    target.levelUpDescription = view;
    // The OK button is looked up only to attach the click handler and is never stored, so unbind
    // has no field to clear for it.
    view = finder.findRequiredView(source, R.id.ok_button, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick();
        }
      });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared. The OK button keeps its listener, and that listener still
    // refers to target.
    target.profileImageView = null;
    target.nameView = null;
    target.evdezoPointView = null;
    target.levelUpCongratulations = null;
    target.countsContainer = null;
    target.allPostCountView = null;
    target.allLikeCountView = null;
    target.allLikedCountView = null;
    target.achievementTagView = null;
    target.levelView = null;
    target.titleView = null;
    target.currentHeartedView = null;
    target.evdezoPointToLevelUpView = null;
    target.levelUpDescription = null;
  }
}
