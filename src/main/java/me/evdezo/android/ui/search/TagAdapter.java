/*
 * Lists tags in a RecyclerView between header views and footer views, with positions laid out as
 * headers, then tags, then footers. getItemViewType() gives header and footer positions the frame
 * type and tag positions the tag type. onBindViewHolder() then either fills a tag row or moves the
 * matching header or footer view into a reusable FrameLayout. The add, set and remove methods
 * notify the RecyclerView using positions computed from the same layout, and clicks on a tag row
 * reach onTagClicked(), which does nothing unless a subclass overrides it.
 */
package me.evdezo.android.ui.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import me.evdezo.android.R;
import me.evdezo.android.data.model.json.JsonTag;
import me.evdezo.android.ui.view.SynchroTagView;

public class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * onCreateViewHolder() treats every type other than TYPE_TAG as a frame.
     */
    private static final int TYPE_FRAME = 2;
    private static final int TYPE_TAG = 1;

    private final LayoutInflater inflater;
    private final List<JsonTag> tags = new ArrayList<>();
    private final List<View> footerViews = new ArrayList<>();
    private final List<View> headerViews = new ArrayList<>();

    public TagAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    protected void onTagClicked(JsonTag tag) {}

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create different view holders from different view types
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            // The frame starts empty; the header or footer view is placed in it at bind time, so
            // one recycled frame can show different views.
            default:
                FrameLayout frameLayout = new FrameLayout(parent.getContext());
                frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                holder = new FrameViewHolder(frameLayout);
                break;
            case TYPE_TAG:
                View view = inflater.inflate(R.layout.list_item_tag, parent, false);
                final TagViewHolder viewHolder = new TagViewHolder(view);

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // NO_POSITION means the holder is no longer tied to an adapter item, e.g.
                        // while it is being removed, so there is no tag to report.
                        int position = viewHolder.getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        JsonTag tag = getTag(position);
                        onTagClicked(tag);
                    }
                });

                holder = viewHolder;
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Context context = holder.itemView.getContext();

        switch (holder.getItemViewType()) {
            case TYPE_TAG:
                TagViewHolder tagHolder = (TagViewHolder) holder;
                JsonTag tag = getTag(position);
                tagHolder.tagView.setText(tag.getName());
                tagHolder.tagView.setFollowed(tag.getFollowed());
                tagHolder.followedCount.setText(context.getString(R.string.search_tag_followed_count, tag.getFollowedCount()));
                tagHolder.topicsCountView.setText(context.getString(R.string.search_tag_topics_count, tag.getTopicsCount()));
                break;
            case TYPE_FRAME:
                FrameLayout frame = ((FrameViewHolder) holder).frame;

                View child;
                // Positions before the tags are headers, and any other frame position is a footer:
                // with 1 header and 3 tags, position 5 maps to footerViews.get(5 - 4), the second
                // footer.
                if (position < headerViews.size()) {
                    child = headerViews.get(position);
                } else {
                    child = footerViews.get(position - (headerViews.size() + tags.size()));
                }
                // A view can have only one parent, so it is taken out of whatever last held it
                // before being added to this frame.
                ViewGroup parent = (ViewGroup) child.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }

                frame.removeAllViews();
                frame.addView(child);
                break;
            default:
                // Do nothing
        }
    }

    @Override
    public int getItemCount() {
        return headerViews.size() + tags.size() + footerViews.size();
    }

    public int getTagCount() {
        return tags.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With 1 header and 3 tags, position 0 and positions 4 onwards are frames, and positions 1
        // to 3 are tags.
        return position < headerViews.size() || position >= headerViews.size() + tags.size() ?
                TYPE_FRAME : TYPE_TAG;
    }

    public void addTags(List<JsonTag> tags) {
        // The start is taken before addAll(), so new tags appear after the old ones and before the
        // footers, e.g. from position 4 with 1 header and 3 tags.
        int startPosition = headerViews.size() + this.tags.size();
        this.tags.addAll(tags);
        notifyItemRangeInserted(startPosition, tags.size());
    }

    public void setTags(List<JsonTag> tags) {
        this.tags.clear();
        this.tags.addAll(tags);
        notifyDataSetChanged();
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        notifyItemInserted(headerViews.size() - 1);
    }

    public void addFooterView(View view) {
        footerViews.add(view);
        // After the add the new footer is the last item, so its position is the new total minus
        // one.
        notifyItemInserted(headerViews.size() + tags.size() + footerViews.size() - 1);
    }

    public void removeFooterViews() {
        // The count is read before clear(), and the removed range starts right after the last tag.
        int count = footerViews.size();
        footerViews.clear();
        notifyItemRangeRemoved(headerViews.size() + tags.size(), count);
    }

    public JsonTag getTag(int position) {
        // Valid only for tag positions: with one header, position 1 gives the first tag.
        return tags.get(position - headerViews.size());
    }

    static class TagViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.tag) SynchroTagView tagView;
        @Bind(R.id.followed_count) TextView followedCount;
        @Bind(R.id.topics_count) TextView topicsCountView;

        public TagViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    static class FrameViewHolder extends RecyclerView.ViewHolder {

        private final FrameLayout frame;

        public FrameViewHolder(View itemView) {
            super(itemView);
            // The cast holds because onCreateViewHolder() builds this holder only around a
            // FrameLayout.
            frame = (FrameLayout) itemView;
        }
    }
}
