/*
 * Backs a RecyclerView that lists, in order, any header views added by the caller, then a recent,
 * a suggested and a popular tag section, each section a title string followed by its items.
 * Positions are resolved by getItem, which walks those four lists in that order; getItemViewType
 * picks a row type from the item's class, and onCreateViewHolder and onBindViewHolder switch on
 * that type. The three setters replace one section and send remove and insert notifications at
 * that section's offset. Taps on tag rows pass the tag name to onTagSelected, an empty hook for
 * subclasses.
 */
package me.evdezo.android.ui.posttopic;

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

public class PostTopicTagsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Created once from the constructor's context and used for every row layout except header
     * rows.
     */
    private final LayoutInflater inflater;

    /**
     * Views supplied by addHeaderView, one per leading position; each is shown inside a
     * FrameLayout holder.
     */
    private final List<View> headerViews = new ArrayList<>();

    /**
     * Each section list holds its title String at index 0 followed by its items, or nothing at all
     * when the section is empty. Recent and popular hold JsonTag items; suggested holds
     * SuggestedTagItem.
     */
    private final List<Object> recentTags = new ArrayList<>();
    private final List<Object> suggestedTags = new ArrayList<>();
    private final List<Object> popularTags = new ArrayList<>();

    public PostTopicTagsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Does nothing here; the click listeners in onCreateViewHolder call it with the tapped tag's
     * name so a subclass can react.
     */
    protected void onTagSelected(String tag) {
    }

    /**
     * Wraps a suggested tag name so getItemViewType can tell it apart by class from the String
     * section titles and the JsonTag items.
     */
    public static class SuggestedTagItem {
        private final String title;

        public SuggestedTagItem(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }

    // View types: 1 = tag, 2 = suggested tag title, 3 = section header, 4 = header view
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        switch (viewType) {
            case 1: {
                // Passing parent with attachToRoot false lets the layout take LayoutParams from
                // the RecyclerView without adding the view to it; RecyclerView attaches rows
                // itself.
                final View itemView = inflater.inflate(R.layout.list_item_tag, parent, false);
                final TagViewHolder tagHolder = new TagViewHolder(itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time rather than captured at creation,
                        // because the holder is reused for other rows. A negative value
                        // (NO_POSITION) means the row has no current adapter position, so the
                        // click is ignored.
                        int position = tagHolder.getAdapterPosition();
                        if (position >= 0) {
                            // Type 1 rows only hold JsonTag items, so this cast matches what
                            // getItemViewType chose.
                            JsonTag tag = (JsonTag) getItem(position);
                            PostTopicTagsAdapter.this.onTagSelected(tag.getName());
                        }
                    }
                });
                holder = tagHolder;
                break;
            }
            case 2: {
                // This tag is of a different type from the tags above. We use a different layout and a
                // separate ViewHolder class for it.
                final View itemView = inflater.inflate(R.layout.list_item_add_tag, parent, false);
                final TagTitleViewHolder tagHolder = new TagTitleViewHolder(itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = tagHolder.getAdapterPosition();
                        if (position >= 0) {
                            // Suggested rows report the wrapped title, not a JsonTag name.
                            SuggestedTagItem item = (SuggestedTagItem) getItem(position);
                            PostTopicTagsAdapter.this.onTagSelected(item.getTitle());
                        }
                    }
                });
                holder = tagHolder;
                break;
            }
            case 3: {
                final View itemView = inflater.inflate(R.layout.list_item_section_header, parent, false);
                holder = new SectionHeaderViewHolder(itemView);
                break;
            }
            default: {
                // Header rows get an empty FrameLayout, full width and wrapping its height; the
                // actual header view is placed into it on bind.
                FrameLayout container = new FrameLayout(parent.getContext());
                container.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                holder = new FrameViewHolder(container);
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Context ctx = holder.itemView.getContext();

        // Switches on the holder's own type, so each cast matches the holder class made for that
        // type in onCreateViewHolder.
        switch (holder.getItemViewType()) {
            case 1: {
                TagViewHolder tagHolder = (TagViewHolder) holder;
                JsonTag tag = (JsonTag) getItem(position);
                tagHolder.tagView.setText(tag.getName());
                tagHolder.tagView.setFollowed(tag.getFollowed());
                // Each count is formatted into a string resource that takes it as its single
                // argument.
                tagHolder.followedCount.setText(ctx.getString(R.string.search_tag_followed_count, tag.getFollowedCount()));
                tagHolder.topicsCountView.setText(ctx.getString(R.string.search_tag_topics_count, tag.getTopicsCount()));
                break;
            }
            case 2: {
                TagTitleViewHolder tagHolder = (TagTitleViewHolder) holder;
                SuggestedTagItem item = (SuggestedTagItem) getItem(position);
                tagHolder.tagView.setText(item.getTitle());
                break;
            }
            case 3: {
                SectionHeaderViewHolder headerHolder = (SectionHeaderViewHolder) holder;
                // Section rows hold the title String that was passed to the matching setter.
                String header = (String) getItem(position);
                headerHolder.headerLabel.setText(header);
                break;
            }
            case 4: {
                FrameViewHolder frameHolder = (FrameViewHolder) holder;
                // Header views occupy positions 0 to headerViews.size() - 1, so the position
                // indexes the list directly.
                View view = headerViews.get(position);

                // A View can have only one parent. When the view sits in an earlier container, for
                // example after this holder or another was bound to it, it is detached there
                // first; otherwise addView would throw.
                final ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    parent.removeView(view);
                }
                frameHolder.container.addView(view);
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Section lists already include their title rows. For example, 1 header, 3 recent tags (4
        // entries), no suggested tags and 2 popular tags (3 entries) gives 8 rows.
        return headerViews.size() + recentTags.size() + suggestedTags.size() + popularTags.size();
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = 4;

        // Header positions are decided by index alone, because header items are Views and would
        // otherwise fall into the section header case.
        if (position < headerViews.size()) {
            viewType = 4;
        } else {
            Object item = getItem(position);
            if (item instanceof JsonTag) {
                viewType = 1;
            } else if (item instanceof SuggestedTagItem) {
                viewType = 2;
            } else {
                // Anything that is neither a JsonTag nor a SuggestedTagItem, such as a title
                // String, is shown as a section header.
                viewType = 3;
            }
        }
        return viewType;
    }

    /**
     * Maps an adapter position to its backing object by subtracting each list's size in turn. With
     * 2 headers, 3 recent entries and 4 suggested entries, position 6 gives offset 4. That is past
     * recent (4 - 3 = 1), so it lands on suggestedTags.get(1), the first suggested item after its
     * title.
     */
    public Object getItem(int position) {
        Object item;
        final int HEADER_PART = headerViews.size();
        if (position < HEADER_PART) {
            item = headerViews.get(position);
        } else {
            int offset = position - HEADER_PART;

            final int RECENT_PART = recentTags.size();
            if (offset < RECENT_PART) {
                item = recentTags.get(offset);
            } else {
                offset = offset - RECENT_PART;

                final int SUGGESTED_PART = suggestedTags.size();
                if (offset < SUGGESTED_PART) {
                    item = suggestedTags.get(offset);
                } else {
                    offset = offset - SUGGESTED_PART;

                    final int POPULAR_PART = popularTags.size();
                    if (offset < POPULAR_PART) {
                        item = popularTags.get(offset);
                    } else {
                        // A position beyond all four lists returns a fresh placeholder Object
                        // rather than throwing.
                        item = new Object();
                    }
                }
            }
        }
        return item;
    }

    /**
     * Replaces the recent section, which starts right after the header views. The old rows are
     * cleared and reported removed first. Then the title plus the new tags are added and reported
     * as newCount + 1 rows inserted at the same offset. An empty list leaves the section with no
     * title row. Example: 2 headers and 3 new tags insert 4 rows starting at position 2.
     */
    public void setRecentTags(String recentTitle, List<JsonTag> recentTags) {
        int offset = headerViews.size();
        int oldCount = this.recentTags.size();

        if (oldCount > 0) {
            this.recentTags.clear();
            notifyItemRangeRemoved(offset, oldCount);
        }

        int newCount = recentTags.size();
        if (newCount > 0) {
            this.recentTags.add(recentTitle);
            this.recentTags.addAll(recentTags);
            notifyItemRangeInserted(offset, newCount + 1);
        }
    }

    /**
     * Follows the same replace pattern as setRecentTags, but the offset also skips the recent
     * section. Each name is wrapped in a SuggestedTagItem so it renders as a type 2 row.
     */
    public void setSuggestedTags(String suggestedTitle, List<String> suggestedTags) {
        int offset = headerViews.size() + recentTags.size();
        int oldCount = this.suggestedTags.size();

        if (oldCount > 0) {
            this.suggestedTags.clear();
            notifyItemRangeRemoved(offset, oldCount);
        }

        int newCount = suggestedTags.size();
        if (newCount > 0) {
            this.suggestedTags.add(suggestedTitle);
            for (String tagName : suggestedTags) {
                this.suggestedTags.add(new SuggestedTagItem(tagName));
            }
            notifyItemRangeInserted(offset, newCount + 1);
        }
    }

    /**
     * The offset skips the headers and the recent and suggested sections, since the popular
     * section comes last.
     */
    public void setPopularTags(String popularTitle, List<JsonTag> popularTags) {
        int offset = headerViews.size() + recentTags.size() + suggestedTags.size();
        int oldCount = this.popularTags.size();

        if (oldCount > 0) {
            this.popularTags.clear();
            notifyItemRangeRemoved(offset, oldCount);
        }

        int newCount = popularTags.size();
        if (newCount > 0) {
            this.popularTags.add(popularTitle);
            this.popularTags.addAll(popularTags);
            notifyItemRangeInserted(offset, newCount + 1);
        }
    }

    /**
     * Appends a header after the earlier ones and notifies its single new position. A header added
     * after the sections are filled pushes every section row down by one.
     */
    public void addHeaderView(View headerView) {
        headerViews.add(headerView);
        notifyItemInserted(headerViews.size() - 1);
    }

    /**
     * Holds the FrameLayout created for header rows; the cast in the constructor relies on
     * itemView being that container.
     */
    private static class FrameViewHolder extends RecyclerView.ViewHolder {

        private final FrameLayout container;

        public FrameViewHolder(View itemView) {
            super(itemView);
            container = (FrameLayout) itemView;
        }
    }

    static class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.section_header_label)
        TextView headerLabel;

        public SectionHeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    static class TagTitleViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.tag)
        SynchroTagView tagView;

        public TagTitleViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    static class TagViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.tag)
        SynchroTagView tagView;
        @Bind(R.id.followed_count)
        TextView followedCount;
        @Bind(R.id.topics_count)
        TextView topicsCountView;

        public TagViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
