/*
 * Looks up four views by id in the source and assigns them to the activity's fields, using
 * findRequiredView so that a missing id fails at bind time with the quoted field name in the
 * message. Each view is located and then cast to the field's type before assignment.
 */
package me.evdezo.android.ui.users;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.evdezo.android.R;

public class TopicLoveUsersActivity$$ViewBinder<T extends TopicLoveUsersActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.topic_title, "field 'topicTitleView'");
    target.topicTitleView = finder.castView(view, R.id.topic_title, "field 'topicTitleView'");
    view = finder.findRequiredView(source, R.id.list, "field 'list'");
    target.list = finder.castView(view, R.id.list, "field 'list'");
    view = finder.findRequiredView(source, R.id.empty_text, "field 'emptyText'");
    target.emptyText = finder.castView(view, R.id.empty_text, "field 'emptyText'");
  }

  /**
   * Clears the same four fields that bind sets, so the activity keeps no references to the old
   * views.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.topicTitleView = null;
    target.list = null;
    target.emptyText = null;
  }
}
