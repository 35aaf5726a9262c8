/*
 * Shows a list of JsonTag rows, each with a name, a follow count and a topic count, and lets the
 * user toggle each row's selection. Selection is kept by position in checkedStates.
 * tagIdToPosition maps each selected tag's id to its row, and selectedCount counts changes.
 * setTagSelected updates all three, refreshes the row and then calls the onSelectionChanged hook,
 * which subclasses can override. createTagViewHolder builds rows and attaches the toggle
 * listeners, and bindTag fills them.
 */
package me.evdezo.android.ui.setup;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.List;

import me.evdezo.android.R;
import me.evdezo.android.data.model.json.JsonTag;
import me.evdezo.android.ui.view.TagView;

public class SelectTagsAdapter extends RecyclerView.Adapter {

    private List<JsonTag> tags;
    /**
     * Keyed by adapter position. A missing key reads as false, so rows never touched count as
     * unselected.
     */
    private SparseBooleanArray checkedStates;

    private Resources resources;
    private LayoutInflater layoutInflater;

    /**
     * Holds an entry only while a tag is selected, mapping tag id to position; deselecting deletes
     * it.
     */
    private SparseIntArray tagIdToPosition;
    /**
     * Changed by one on each setTagSelected call: up when selecting, down when deselecting.
     */
    int selectedCount;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTag((TagViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTagViewHolder(parent, viewType);
    }

    /**
     * Called last in setTagSelected, after the state and the row refresh, so an override sees the
     * updated checkedStates and selectedCount.
     */
    protected void onSelectionChanged(int position, int tagId, boolean selected) {
        // override me
    }

    /**
     * The second parameter receives the view type passed on from onCreateViewHolder.
     */
    public TagViewHolder createTagViewHolder(ViewGroup parent, int position) {
        View v = layoutInflater.inflate(R.layout.list_item_tags, parent, false);
        final TagViewHolder viewHolder = new TagViewHolder(v);
        viewHolder.tagView.setTagViewListener(new TagView.TagViewListener() {
            @Override
            public void onBodyClicked() {
                // Position is read at click time rather than captured here, because the holder is
                // reused for other rows.
                int position = viewHolder.getAdapterPosition();
                // Toggles the stored state, for example a row at position 3 with no entry reads
                // false, so checked becomes true.
                boolean checked = !checkedStates.get(position);
                // The heart updates at once; notifyItemChanged in setTagSelected then rebinds it
                // from checkedStates.
                viewHolder.tagView.setLoveState(checked, 0);
                setTagSelected(position, checked);
            }

            @Override
            public void onHeartClicked() {
                int position = viewHolder.getAdapterPosition();
                boolean checked = !checkedStates.get(position);
                viewHolder.tagView.setLoveState(checked, 0);
                setTagSelected(position, checked);
            }
        });
        // A tap anywhere else on the row toggles exactly as the tag body or heart does.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = viewHolder.getAdapterPosition();
                boolean selected = !checkedStates.get(position);
                viewHolder.tagView.setLoveState(selected, 0);
                setTagSelected(position, selected);
            }
        });
        return viewHolder;
    }

    public void bindTag(TagViewHolder viewHolder, int position) {
        JsonTag tag = tags.get(position);
        viewHolder.tagView.setText(tag.getName());
        // Sets the heart from stored state every time, so a recycled holder never keeps the
        // previous row's look.
        viewHolder.tagView.setLoveState(checkedStates.get(position), 0);
        // Both counts are formatted into string resources with the tag's numbers.
        viewHolder.followedCount.setText(resources.getString(R.string.search_tag_followed_count, tag.getFollowedCount()));
        viewHolder.topicsCountView.setText(resources.getString(R.string.search_tag_topics_count, tag.getTopicsCount()));
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    public void setTagSelected(int position, boolean selected) {
        // Stored before the hook and row refresh so both read the new value.
        checkedStates.put(position, selected);
        int id = tags.get(position).getId();
        if (selected) {
            tagIdToPosition.put(id, position);
            selectedCount++;
        } else {
            tagIdToPosition.delete(id);
            selectedCount--;
        }
        notifyItemChanged(position);
        onSelectionChanged(position, id, selected);
    }

    static public class TagViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.tag)
        TagView tagView;

        @Bind(R.id.followed_count)
        TextView followedCount;

        @Bind(R.id.topics_count)
        TextView topicsCountView;

        public TagViewHolder(View itemView) {
            super(itemView);
            // Fills the three @Bind fields from itemView.
            ButterKnife.bind(this, itemView);
        }
    }

}
