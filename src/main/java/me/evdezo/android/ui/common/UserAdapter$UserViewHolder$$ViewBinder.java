/*
 * Looks up the five views of a user row by id and stores them in the fields of a UserViewHolder,
 * then sets them back to null on unbind. Each lookup is required, so a layout missing any of these
 * ids fails when it is bound. castView checks each found view against its field's type. The aura
 * view is stored as a plain View with no cast.
 */
package me.evdezo.android.ui.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;

import me.evdezo.android.R;

public class UserAdapter$UserViewHolder$$ViewBinder<T extends UserAdapter.UserViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The userContainer field is bound to the topic_description_container id.
    view = finder.findRequiredView(source, R.id.topic_description_container, "field 'userContainer'");
    target.userContainer = finder.castView(view, R.id.topic_description_container, "field 'userContainer'");
    view = finder.findRequiredView(source, R.id.profile_image, "field 'profileImageView'");
    target.profileImageView = finder.castView(view, R.id.profile_image, "field 'profileImageView'");
    view = finder.findRequiredView(source, R.id.aura_animation, "field 'auraAnimationView'");
    target.auraAnimationView = view;
    view = finder.findRequiredView(source, R.id.name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.tag_container, "field 'tagContainer'");
    target.tagContainer = finder.castView(view, R.id.tag_container, "field 'tagContainer'");
  }

  @Override
  public void unbind(T target) {
    target.userContainer = null;
    target.profileImageView = null;
    target.auraAnimationView = null;
    target.nameView = null;
    target.tagContainer = null;
  }
}
