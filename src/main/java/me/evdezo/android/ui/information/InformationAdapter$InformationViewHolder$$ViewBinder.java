/*
 * Wires up the information list's item holder. For each of the eight fields, bind looks up the
 * view with the given id in the source, casts it to the field's declared type and stores it on the
 * holder. unbind sets the same eight fields back to null, so every field it clears is one that
 * bind fills.
 */
package me.evdezo.android.ui.information;

import android.view.View;

import butterknife.ButterKnife;

import me.evdezo.android.R;

public class InformationAdapter$InformationViewHolder$$ViewBinder<T extends InformationAdapter.InformationViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // findRequiredView fails when the id is absent from the source. The quoted field
        // description is what names the missing field in that error, and castView uses it the same
        // way when the view has the wrong type.
        view = finder.findRequiredView(source, R.id.user_image, "field 'userImageView'");
        target.userImageView = finder.castView(view, R.id.user_image, "field 'userImageView'");
        view = finder.findRequiredView(source, R.id.user_annotation_image, "field 'userAnnotationImage'");
        target.userAnnotationImage = finder.castView(view, R.id.user_annotation_image, "field 'userAnnotationImage'");
        view = finder.findRequiredView(source, R.id.title, "field 'titleView'");
        target.titleView = finder.castView(view, R.id.title, "field 'titleView'");
        view = finder.findRequiredView(source, R.id.talk, "field 'talkView'");
        target.talkView = finder.castView(view, R.id.talk, "field 'talkView'");
        view = finder.findRequiredView(source, R.id.topic_image_container, "field 'topicImageContainer'");
        target.topicImageContainer = finder.castView(view, R.id.topic_image_container, "field 'topicImageContainer'");
        view = finder.findRequiredView(source, R.id.topic_image, "field 'topicImage'");
        target.topicImage = finder.castView(view, R.id.topic_image, "field 'topicImage'");
        view = finder.findRequiredView(source, R.id.topic_title, "field 'topicTitleView'");
        target.topicTitleView = finder.castView(view, R.id.topic_title, "field 'topicTitleView'");
        view = finder.findRequiredView(source, R.id.updated_at, "field 'updatedAt'");
        target.updatedAt = finder.castView(view, R.id.updated_at, "field 'updatedAt'");
    }

    /**
     * Nulling the fields drops the holder's references to the views. Any use of these fields after
     * unbind sees null.
     */
    @Override
    public void unbind(T target) {
        target.userImageView = null;
        target.userAnnotationImage = null;
        target.titleView = null;
        target.talkView = null;
        target.topicImageContainer = null;
        target.topicImage = null;
        target.topicTitleView = null;
        target.updatedAt = null;
    }
}
