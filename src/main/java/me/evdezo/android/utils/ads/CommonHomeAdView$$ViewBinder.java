/*
 * Sets CommonHomeAdView's title, image and call-to-action fields from the ad_title, ad_image and
 * ad_cta views when ButterKnife.bind runs. It fails if any of those views is missing, and it nulls
 * all three fields on unbind.
 */
package me.evdezo.android.utils.ads;

import butterknife.ButterKnife;

import me.evdezo.android.R;

public class CommonHomeAdView$$ViewBinder<T extends CommonHomeAdView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.titleView = finder.castView(finder.findRequiredView(source, R.id.ad_title, "field 'titleView'"), R.id.ad_title, "field 'titleView'");
    target.imageView = finder.castView(finder.findRequiredView(source, R.id.ad_image, "field 'imageView'"), R.id.ad_image, "field 'imageView'");
    target.ctaView = finder.castView(finder.findRequiredView(source, R.id.ad_cta, "field 'ctaView'"), R.id.ad_cta, "field 'ctaView'");
  }

  @Override public void unbind(T target) {
    target.titleView = null;
    target.imageView = null;
    target.ctaView = null;
  }
}
