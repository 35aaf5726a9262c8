/*
 * Sets CommonCarouselAdView's imageView from the ad_image view when ButterKnife.bind runs, failing
 * if that view is missing, and clears the field on unbind.
 */
package me.evdezo.android.utils.ads;

import butterknife.ButterKnife;

import me.evdezo.android.R;

public class CommonCarouselAdView$$ViewBinder<T extends CommonCarouselAdView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.imageView = finder.castView(finder.findRequiredView(source, R.id.ad_image, "field 'imageView'"), R.id.ad_image, "field 'imageView'");
  }

  @Override public void unbind(T target) {
    target.imageView = null;
  }
}
