/*
 * Binds the views of the synchro screen's layout to the matching fields of a SynchroActivity, and
 * clears them again. bind looks up each id through the finder, which fails with the quoted field
 * description if the view is missing. It then casts the view to the field's type. unbind nulls the
 * same nine fields so the activity stops holding its views.
 */
package me.evdezo.android.ui.synchro;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;

import me.evdezo.android.R;

public class SynchroActivity$$ViewBinder<T extends SynchroActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.tabs, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.tabs, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.profile_image, "field 'profileImageView'");
    target.profileImageView = finder.castView(view, R.id.profile_image, "field 'profileImageView'");
    view = finder.findRequiredView(source, R.id.name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.synchro_point, "field 'syncPointView'");
    target.syncPointView = finder.castView(view, R.id.synchro_point, "field 'syncPointView'");
    view = finder.findRequiredView(source, R.id.synchro_point_container, "field 'syncPointContainer'");
    // The container and both animation views are declared as plain View, so they are assigned
    // directly without castView.
    target.syncPointContainer = view;
    view = finder.findRequiredView(source, R.id.synchro_animation, "field 'synchroAnimationView'");
    target.synchroAnimationView = view;
    view = finder.findRequiredView(source, R.id.aura_animation, "field 'auraAnimationView'");
    target.auraAnimationView = view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.view_pager, "field 'viewPager'");
  }

  /**
   * Every field set in bind is cleared here, so a newly bound field needs a line in both methods.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.tabLayout = null;
    target.profileImageView = null;
    target.nameView = null;
    target.syncPointView = null;
    target.syncPointContainer = null;
    target.synchroAnimationView = null;
    target.auraAnimationView = null;
    target.viewPager = null;
  }
}
