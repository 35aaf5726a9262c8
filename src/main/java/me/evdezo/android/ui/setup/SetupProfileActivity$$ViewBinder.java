/*
 * Connects SetupProfileActivity to its layout. bind stores the profile image, name and enter
 * button views on the activity and attaches click listeners for the enter, change-icon and
 * change-nickname views, each calling the matching activity method. unbind clears only the three
 * stored fields; the listeners stay on their views.
 */
package me.evdezo.android.ui.setup;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.facebook.drawee.view.SimpleDraweeView;

import me.evdezo.android.R;

public class SetupProfileActivity$$ViewBinder<T extends SetupProfileActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.profile_image, "field 'profileImageView'");
    target.profileImageView = finder.castView(view, R.id.profile_image, "field 'profileImageView'");
    view = finder.findRequiredView(source, R.id.name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.enter_button, "field 'enterButton' and method 'onEnterButtonClick'");
    target.enterButton = finder.castView(view, R.id.enter_button, "field 'enterButton'");
    // DebouncingOnClickListener ignores further clicks until the main thread has processed the
    // current one, so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onEnterButtonClick();
      }
    });
    // change_icon and change_nickname are needed only for their listeners, so no field keeps them.
    view = finder.findRequiredView(source, R.id.change_icon, "method 'onChangeIconButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onChangeIconButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.change_nickname, "method 'onChangeNicknameButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onChangeNicknameButtonClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.profileImageView = null;
    target.nameView = null;
    target.enterButton = null;
  }
}
