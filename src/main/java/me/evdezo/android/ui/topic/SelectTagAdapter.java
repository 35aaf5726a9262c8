/*
 * A RecyclerView adapter over two lists: caller-supplied header views first, then tag strings.
 * Positions below the header count map to headers, and every other position maps to the tag at
 * position minus header count. Header rows are empty FrameLayouts that receive their header view
 * at bind time, while tag rows are inflated and given their text. Each mutator notifies the exact
 * range it changed.
 */
package me.evdezo.android.ui.topic;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import me.evdezo.android.R;
import me.evdezo.android.ui.view.SynchroTagView;

public class SelectTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Values returned by getItemViewType; any type other than ITEM_ADD_TAG gets a header holder.
     */
    public static final int ITEM_ADD_TAG = 1;
    public static final int ITEM_HEADER = 2;

    private final LayoutInflater inflater;

    private final List<String> tags = new ArrayList<>();
    private final List<View> headerViews = new ArrayList<>();

    public SelectTagAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == ITEM_ADD_TAG) {
            View view = inflater.inflate(R.layout.list_item_add_tag, parent, false);
            holder = new TagViewHolder(view);
        } else {
            // Header views belong to the caller and can move between holders, so the holder is a
            // bare container filled in onBindViewHolder.
            FrameLayout container = new FrameLayout(parent.getContext());
            container.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new HeaderViewHolder(container);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case ITEM_ADD_TAG: {
                TagViewHolder tagHolder = (TagViewHolder) holder;

                // With one header, position 3 reads tags index 2.
                String tag = tags.get(position - headerViews.size());
                tagHolder.tagView.setText(tag);

                break;
            }

            case ITEM_HEADER: {
                HeaderViewHolder headerHolder = (HeaderViewHolder) holder;

                // A View can have only one parent, so the header is detached from any earlier
                // container, such as another holder, before it is added here.
                headerHolder.container.removeAllViews();
                View view = headerViews.get(position);
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) { parent.removeView(view); }
                headerHolder.container.addView(view);

                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return headerViews.size() + tags.size();
    }

    // Header views come first, followed by the tags.
    @Override
    public int getItemViewType(int position) {
        return position < headerViews.size() ? ITEM_HEADER : ITEM_ADD_TAG;
    }

    public void addTags(List<String> newTags) {
        // With one header and two tags, adding three tags inserts positions 3 to 5.
        int positionStart = headerViews.size() + tags.size();
        tags.addAll(newTags);
        notifyItemRangeInserted(positionStart, newTags.size());
    }

    public void addHeader(View header) {
        headerViews.add(header);
        // The new header goes at the end of the header section, and any tags shift down one
        // position.
        notifyItemInserted(headerViews.size() - 1);
    }

    public void clearAll() {
        // The count is taken before clearing so the removal notice covers every old row.
        int changeCount = headerViews.size() + tags.size();
        headerViews.clear();
        tags.clear();
        notifyItemRangeRemoved(0, changeCount);
    }

    public void clearTags() {
        // Header rows stay; only the tag range that followed them is removed.
        int startPosition = headerViews.size();
        int changeCount = tags.size();
        tags.clear();
        notifyItemRangeRemoved(startPosition, changeCount);
    }

    /**
     * The position must be a tag row; a header position gives a negative index.
     */
    public String getTag(int position) {
        return tags.get(position - headerViews.size());
    }

    public static class TagViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.tag)
        SynchroTagView tagView;

        public TagViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        FrameLayout container;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            // Always a FrameLayout, because onCreateViewHolder builds header holders only from
            // one.
            container = (FrameLayout) itemView;
        }
    }
}
