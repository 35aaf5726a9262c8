/*
 * Ties the carousel row holder to its layout: bind finds the carousel_list view under source and
 * stores it, cast to the field's type, in carouselList, and unbind sets that field back to null.
 */
package me.evdezo.android.ui.topic;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import me.evdezo.android.R;

public class TalkAdapter$CarouselTopicsViewHolder$$ViewBinder<T extends TalkAdapter.CarouselTopicsViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.carousel_list, "field 'carouselList'");
    target.carouselList = finder.castView(view, R.id.carousel_list, "field 'carouselList'");
  }

  @Override public void unbind(T target) {
    target.carouselList = null;
  }
}
