/*
 * Lists tags in a RecyclerView, each drawn by a LovePointTagView that shows the tag's name and
 * love point, and passes every tap to an overridable hook. Items are only appended, through
 * addItems, which tells the RecyclerView about just the new range.
 */
package me.evdezo.android.ui.profile;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import me.evdezo.android.data.model.TopicTag;
import me.evdezo.android.ui.view.LovePointTagView;
import me.evdezo.android.utils.AnalyticsTracker;

/**
 * タグとシクルポイントを表示するAdapter
 *
 */
public class EvdezoPointAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<TopicTag> items = new ArrayList<>();

    /**
     * The default records the tag id and its followed flag with AnalyticsTracker. Subclasses can
     * override this to act on the tap.
     */
    protected void onItemClick(int position, TopicTag tag) {
        AnalyticsTracker.getInstance().trackTagTapped(tag.getId(), tag.isFollowed());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final EvdezoPointViewHolder holder = new EvdezoPointViewHolder(new LovePointTagView(parent.getContext()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not when the holder is created,
                // because a holder is reused for different rows as the list scrolls.
                int position = holder.getAdapterPosition();
                TopicTag item = items.get(position);
                onItemClick(position, item);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EvdezoPointViewHolder viewHolder = (EvdezoPointViewHolder) holder;
        TopicTag item = items.get(position);
        viewHolder.view.setText(item.getName());
        viewHolder.view.setLovePoint(item.getLovePoint());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addItems(List<TopicTag> syncles) {
        // The old size is the index of the first new row. For example, 3 existing items plus 2
        // added give notifyItemRangeInserted(3, 2).
        int startPosition = items.size();
        items.addAll(syncles);
        notifyItemRangeInserted(startPosition, syncles.size());
    }

    static class EvdezoPointViewHolder extends RecyclerView.ViewHolder {

        private final LovePointTagView view;

        public EvdezoPointViewHolder(LovePointTagView view) {
            super(view);
            this.view = view;
        }
    }
}
