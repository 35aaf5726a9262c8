/*
 * A frame that inflates the ad_common_carousel layout into itself and shows only the ad's image,
 * loaded through a Fresco controller.
 */
package me.evdezo.android.utils.ads;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;

import me.evdezo.android.R;
import me.evdezo.android.data.model.Ad;

public class CommonCarouselAdView extends FrameLayout {

    @Bind(R.id.ad_image) SimpleDraweeView imageView;

    public CommonCarouselAdView(Context context) {
        this(context, null);
    }

    public CommonCarouselAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors chain here; binding must follow the inflate so that ad_image
     * exists when ButterKnife looks it up.
     */
    public CommonCarouselAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.ad_common_carousel, this, true);
        ButterKnife.bind(this);
    }

    public void setAd(Ad ad) {
        // An ad with a null or empty image URL leaves the view unchanged, so any image set earlier
        // stays.
        if (!TextUtils.isEmpty(ad.getImageUrl())) {
            Uri imageUri = Uri.parse(ad.getImageUrl());
            com.facebook.drawee.controller.AbstractDraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setUri(imageUri).build();
            imageView.setController(controller);
        }
    }

}
