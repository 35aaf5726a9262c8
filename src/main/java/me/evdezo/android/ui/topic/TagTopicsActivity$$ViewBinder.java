/*
 * Connects the five annotated view fields of the tag topics screen to views in a layout and clears
 * them again. bind looks up each id in the given source through the finder and casts the view to
 * the field's type. unbind sets every field back to null so the views are no longer held.
 */
package me.evdezo.android.ui.topic;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.evdezo.android.R;
import me.evdezo.android.ui.view.TagView;

public class TagTopicsActivity$$ViewBinder<T extends TagTopicsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent, and the text names the field in that error,
    // so each of the five views must exist in the layout.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.tag, "field 'tagView'");
    target.tagView = (TagView) finder.castView(view, R.id.tag, "field 'tagView'");
    view = finder.findRequiredView(source, R.id.topic_count, "field 'topicCount'");
    target.topicCount = (TextView) finder.castView(view, R.id.topic_count, "field 'topicCount'");
    view = finder.findRequiredView(source, R.id.list, "field 'list'");
    target.list = (RecyclerView) finder.castView(view, R.id.list, "field 'list'");
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = (SwipeRefreshLayout) finder.castView(view, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.tagView = null;
    target.topicCount = null;
    target.list = null;
    target.swipeRefreshLayout = null;
  }
}
