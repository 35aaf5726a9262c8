package me.evdezo.android.ui.topic;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.evdezo.android.R;
import me.evdezo.android.ui.fresco.zoomable.ZoomableDraweeView;

public class ImageActivity$$ViewBinder<T extends ImageActivity> implements ButterKnife.ViewBinder<T> {

        @Override
        public void bind(ButterKnife.Finder finder, final T target, Object source) {
            View view;
            view = finder.findRequiredView(source, R.id.image_description, "field 'imageDescriptionView'");
            target.imageDescriptionView = (LinearLayout) finder.castView(view, R.id.image_description, "field 'imageDescriptionView'");
            view = finder.findRequiredView(source, R.id.image_source_url, "field 'imageSourceUrlView'");
            target.imageSourceUrlView = (TextView) finder.castView(view, R.id.image_source_url, "field 'imageSourceUrlView'");
            view = finder.findRequiredView(source, R.id.image_source_title, "field 'imageSourceTitleView'");
            target.imageSourceTitleView = (TextView) finder.castView(view, R.id.image_source_title, "field 'imageSourceTitleView'");
            view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
            target.imageView = (ZoomableDraweeView) finder.castView(view, R.id.image, "field 'imageView'");
            // The feedback view is looked up only to attach the listener. No field holds it, so
            // unbind has nothing to clear for it, and the layout must still contain the id.
            view = finder.findRequiredView(source, R.id.copyright_feedback, "method 'onFeedbackClick'");
            // ButterKnife's debouncing listener ignores rapid repeated clicks, so a quick double
            // tap starts only one feedback intent.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onFeedbackClick();
                }
            });
        }

        @Override public void unbind(T target) {
            target.imageDescriptionView = null;
            target.imageSourceUrlView = null;
            target.imageSourceTitleView = null;
            target.imageView = null;
        }

    }
