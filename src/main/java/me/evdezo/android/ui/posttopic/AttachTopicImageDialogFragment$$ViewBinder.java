/*
 * Wires the four buttons of the attach-image dialog layout to the fragment's click methods with
 * the same names. bind looks up each button by id through findRequiredView, which fails if the id
 * is absent from the inflated view. It then sets a DebouncingOnClickListener that forwards the
 * click to the target and suppresses rapid repeat clicks. No view is stored in a field on the
 * target, so unbind has nothing to clear.
 */
package me.evdezo.android.ui.posttopic;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.evdezo.android.R;

// Generated code from Butter Knife. Do not modify!
public class AttachTopicImageDialogFragment$$ViewBinder<T extends me.evdezo.android.ui.posttopic.AttachTopicImageDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image_search, "method 'onClickImageSearchButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClickImageSearchButton();
      }
    });
    view = finder.findRequiredView(source, R.id.image_upload, "method 'onClickImageUploadButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClickImageUploadButton();
      }
    });
    view = finder.findRequiredView(source, R.id.image_camera, "method 'onClickImageCameraButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClickImageCameraButton();
      }
    });
    // The continue button goes through the same lookup and forwarding as the three image-source
    // buttons.
    view = finder.findRequiredView(source, R.id.non_exist_topic_image_ok_button, "method 'onClickContinueButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClickContinueButton();
      }
    });
  }

  /**
   * Left empty because bind assigns no target fields, and the listeners simply stay on the views.
   */
  @Override public void unbind(T target) {
  }
}
