/*
 * A home-feed ad row that inflates ad_common_home into itself and shows an ad's image, headline
 * and call-to-action text, with the call-to-action underlined.
 */
package me.evdezo.android.utils.ads;

import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;

import me.evdezo.android.R;
import me.evdezo.android.data.model.Ad;

public class CommonHomeAdView extends RelativeLayout {

    @Bind(R.id.ad_image) SimpleDraweeView imageView;
    @Bind(R.id.ad_title) TextView titleView;
    @Bind(R.id.ad_cta) TextView ctaView;

    public CommonHomeAdView(Context context) {
        this(context, null);
    }

    public CommonHomeAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonHomeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.ad_common_home, this, true);
        ButterKnife.bind(this);
        // ORs in the underline flag so the paint flags from the layout are kept; this needs
        // ctaView, so it must run after bind.
        ctaView.setPaintFlags(ctaView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    public void setAd(Ad ad) {
        // Headline and call-to-action are set only inside this check, so an ad without an image
        // URL leaves all three views as they were.
        if (!TextUtils.isEmpty(ad.getImageUrl())) {
            Uri imageUri = Uri.parse(ad.getImageUrl());
            com.facebook.drawee.controller.AbstractDraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setUri(imageUri).build();
            imageView.setController(controller);
            titleView.setText(ad.getHeadline());
            ctaView.setText(ad.getCtaText());
        }
    }

}
