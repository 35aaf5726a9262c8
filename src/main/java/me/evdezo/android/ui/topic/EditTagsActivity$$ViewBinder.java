/*
 * Puts the edit-tags screen's image, title and tag-container views into the activity's fields.
 * Each is looked up by id and cast to the field's type. unbind clears the same three fields.
 */
package me.evdezo.android.ui.topic;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wefika.flowlayout.FlowLayout;

import me.evdezo.android.R;

public class EditTagsActivity$$ViewBinder<T extends EditTagsActivity> implements ButterKnife.ViewBinder<T> {

        @Override
        public void bind(ButterKnife.Finder finder, final T target, Object source) {
            View view;
            // findRequiredView fails with the quoted field description when the layout lacks the
            // id, so the layout must hold image, title and tag_container.
            view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
            target.imageView = (SimpleDraweeView) finder.castView(view, R.id.image, "field 'imageView'");
            view = finder.findRequiredView(source, R.id.title, "field 'titleView'");
            target.titleView = (TextView) finder.castView(view, R.id.title, "field 'titleView'");
            view = finder.findRequiredView(source, R.id.tag_container, "field 'tagContainer'");
            target.tagContainer = (FlowLayout) finder.castView(view, R.id.tag_container, "field 'tagContainer'");
        }

        @Override public void unbind(T target) {
            target.imageView = null;
            target.titleView = null;
            target.tagContainer = null;
        }

    }
