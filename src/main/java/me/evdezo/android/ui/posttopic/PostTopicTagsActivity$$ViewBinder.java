/*
 * Looks up the four views that PostTopicTagsActivity keeps in bound fields, by id in the given
 * source, casts each to its field's type and assigns it. unbind sets the same four fields back to
 * null.
 */
package me.evdezo.android.ui.posttopic;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.wefika.flowlayout.FlowLayout;

import me.evdezo.android.R;

public class PostTopicTagsActivity$$ViewBinder<T extends me.evdezo.android.ui.posttopic.PostTopicTagsActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // The quoted field description only labels the error raised when a required view is
        // missing or has the wrong type.
        view = finder.findRequiredView(source, R.id.text, "field 'titleView'");
        target.titleView = (TextView) finder.castView(view, R.id.text, "field 'titleView'");
        view = finder.findRequiredView(source, R.id.tag_flow_container, "field 'tagFlowContainer'");
        target.tagFlowContainer = (FlowLayout) finder.castView(view, R.id.tag_flow_container, "field 'tagFlowContainer'");
        view = finder.findRequiredView(source, R.id.new_tag_text, "field 'newTagText'");
        target.newTagText = (EditText) finder.castView(view, R.id.new_tag_text, "field 'newTagText'");
        view = finder.findRequiredView(source, R.id.list, "field 'list'");
        target.list = (RecyclerView) finder.castView(view, R.id.list, "field 'list'");
    }

    @Override
    public void unbind(T target) {
        // After this, the activity's view fields are null until bind runs again.
        target.titleView = null;
        target.tagFlowContainer = null;
        target.newTagText = null;
        target.list = null;
    }

}
