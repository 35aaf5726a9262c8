/*
 * Keeps one list of mixed row objects plus a separate list of footer views; positions past the
 * last row map to footers, so getItemCount is the sum of both. getItemViewType picks a type from
 * each row's class, and onBindViewHolder fills topic cards and text rows or moves the shared ad or
 * footer view into a FrameLayout container. Topics are found by id with a linear scan, and the
 * update methods change the stored Topic and notify its position. loadedTopicIds tracks the "new
 * comments" topics, so removing the last one inserts the all-read row in its place.
 */
package me.evdezo.android.ui.common;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import me.evdezo.android.R;
import me.evdezo.android.data.api.TopicResponseMapper;
import me.evdezo.android.data.model.Ad;
import me.evdezo.android.data.model.Link;
import me.evdezo.android.data.model.PageCursor;
import me.evdezo.android.data.model.Slug;
import me.evdezo.android.data.model.Topic;
import me.evdezo.android.data.model.TopicTag;
import me.evdezo.android.data.model.cache.TopicReadStore;
import me.evdezo.android.data.model.json.PictureFrame;
import me.evdezo.android.ui.home.HomeActivity;
import me.evdezo.android.ui.view.HeartView;
import me.evdezo.android.ui.view.TagView;
import me.evdezo.android.ui.view.TopicCountView;
import me.evdezo.android.utils.AnalyticsTracker;
import me.evdezo.android.utils.CropPostProcessor;
import me.evdezo.android.utils.ads.AdManager;

/**
 * The topic grid of the topic lists: half-width topic cards (view type 0) and full-width rows for
 * section headers (Slug), messages (PageCursor), the all-read row, one in-feed ad on the home
 * screen, and footer views such as the loading spinner.
 */
public class TopicLayoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_TOPIC = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_MESSAGE = 2;
    private static final int TYPE_ALL_READ = 3;
    private static final int TYPE_AD = 4;
    private static final int TYPE_FOOTER = 5;
    /**
     * Topic cards show at most this many tags.
     */
    private static final int MAX_CARD_TAGS = 2;
    private static final String HOME_AD_PLACEMENT = "HomeRecommendInFeed";
    /**
     * Sentinel row, matched by identity, that stands for the all-read row.
     */
    private static final Object ALL_READ = new Object();

    private final Context context;
    private final LayoutInflater inflater;
    private final List<Object> items = new ArrayList<>();
    /**
     * Footer views shown after all rows, in the order they were added.
     */
    private final List<View> footers = new ArrayList<>();
    /**
     * Ids of the topics added through addTopics that are still shown.
     */
    private final List<Integer> loadedTopicIds = new ArrayList<>();
    /**
     * The single in-feed ad view; once it is set no further ad row is added until clearAll resets
     * it.
     */
    private View adView;

    public TopicLayoutAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Overridable hook, run on each card tap that resolves to a topic.
     */
    protected void trackTopicView(Topic topic) {
        AnalyticsTracker.getInstance().trackTopicTapped(topic.getId(), topic.isFollowed());
    }

    /**
     * Flips the follow state and count and animates the heart before any request is sent.
     */
    protected void onHeartClicked(HeartView heartView, Topic topic) {
        // Toggles first, so the count change follows the new state: following adds one and
        // unfollowing subtracts one.
        topic.setFollowed(!topic.isFollowed());
        if (topic.isFollowed()) {
            topic.incrementFollowedCount();
        } else {
            topic.decrementFollowedCount();
        }
        heartView.setLovedWithAnimation(topic.isFollowed());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_TOPIC: {
                final TopicViewHolder holder = new TopicViewHolder(inflater.inflate(R.layout.list_item_topic, parent, false));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getAdapterPosition can be NO_POSITION or point at a non-topic row while
                        // the list changes; getTopicAt then returns null and the tap is ignored.
                        Topic topic = getTopicAt(holder.getAdapterPosition());
                        if (topic != null) {
                            trackTopicView(topic);
                        }
                    }
                });
                holder.heartView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Topic topic = getTopicAt(holder.getAdapterPosition());
                        if (topic != null) {
                            onHeartClicked(holder.heartView, topic);
                            // The count view is refreshed here because onHeartClicked changes only
                            // the Topic and the heart.
                            holder.countView.setFollowedCount(topic.getFollowedCount());
                        }
                    }
                });
                return holder;
            }
            case TYPE_HEADER:
            case TYPE_MESSAGE:
            case TYPE_ALL_READ:
                // Headers, messages and the all-read row share one text layout.
                return new TextViewHolder(inflater.inflate(R.layout.list_item_topic_header, parent, false));
            default: {
                // Ads and footers: one shared view is moved into this container when bound.
                FrameLayout container = new FrameLayout(parent.getContext());
                container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(container) {
                };
                if (viewType == TYPE_AD) {
                    container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int position = holder.getAdapterPosition();
                            // The row is checked at click time because positions can shift after
                            // binding.
                            if (position != RecyclerView.NO_POSITION && items.get(position) instanceof Ad) {
                                AdManager.getInstance().openAd(context, (Ad) items.get(position));
                            }
                        }
                    });
                }
                return holder;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer positions come after all rows; with 10 rows, position 11 shows footers.get(1).
        if (position >= items.size()) {
            moveInto((ViewGroup) holder.itemView, footers.get(position - items.size()));
            return;
        }
        Object item = items.get(position);
        if (item instanceof Topic) {
            bindTopic((TopicViewHolder) holder, (Topic) item);
        } else if (item instanceof Slug) {
            ((TextViewHolder) holder).textView.setText(((Slug) item).getSlug());
        } else if (item instanceof PageCursor) {
            ((TextViewHolder) holder).textView.setText(((PageCursor) item).getCursor());
        } else if (item == ALL_READ) {
            ((TextViewHolder) holder).textView.setText(R.string.topic_list_all_read);
        } else if (item instanceof Ad && adView != null) {
            // Moves the single ad view into this holder's container and records an impression each
            // time the row is bound.
            moveInto((ViewGroup) holder.itemView, adView);
            AdManager.getInstance().trackImpression((Ad) item);
        }
    }

    private void bindTopic(TopicViewHolder holder, Topic topic) {
        holder.titleView.setText(topic.getTitle());
        holder.heartView.setLoved(topic.isFollowed());
        holder.countView.setTalksCount(topic.getTalksCount());
        holder.countView.setFollowedCount(topic.getFollowedCount());
        loadTopicImage(holder.imageView, topic);

        // The read state picks the label image; "read" or any other value hides the label.
        switch (topic.getReadState()) {
            case "new":
                holder.unreadLabelView.setVisibility(View.VISIBLE);
                holder.unreadLabelView.setImageResource(R.drawable.new_topic_mark_small);
                break;
            case "update_hearted":
                holder.unreadLabelView.setVisibility(View.VISIBLE);
                holder.unreadLabelView.setImageResource(R.drawable.update_haerted_topic_mark_small);
                break;
            case "update_talked":
                holder.unreadLabelView.setVisibility(View.VISIBLE);
                holder.unreadLabelView.setImageResource(R.drawable.update_talked_topic_mark_small);
                break;
            default:
                holder.unreadLabelView.setVisibility(View.GONE);
                break;
        }

        // Holders are reused, so the previous topic's tag views are removed first.
        holder.tagContainer.removeAllViews();
        // Unknown tags are filtered out before the first MAX_CARD_TAGS are shown; a null tag list
        // shows no tags.
        List<TopicTag> tags = topic.getTags() == null ? new ArrayList<TopicTag>() : TopicResponseMapper.filterUnknownTopicTags(topic.getTags());
        for (int i = 0; i < tags.size() && i < MAX_CARD_TAGS; i++) {
            TagView tagView = (TagView) inflater.inflate(R.layout.item_topic_tag, holder.tagContainer, false);
            tagView.setText(tags.get(i).getName());
            tagView.setLoveState(tags.get(i).isFollowed(), tags.get(i).getLovePoint());
            holder.tagContainer.addView(tagView);
        }
    }

    private void loadTopicImage(SimpleDraweeView imageView, Topic topic) {
        Link image = topic.getImage();
        Uri uri = image == null ? null : image.getUri();
        // When the image has a picture frame the pipeline crops it to that rectangle; otherwise
        // the URI, which may be null, is loaded unchanged.
        if (uri != null && image.getPictureFrame() != null) {
            PictureFrame frame = image.getPictureFrame();
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setPostprocessor(new CropPostProcessor(frame.getX(), frame.getY(), frame.getW(), frame.getH()))
                    .build();
            imageView.setController(Fresco.newDraweeControllerBuilder().setImageRequest(request).setAutoPlayAnimations(true).build());
        } else {
            imageView.setController(Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build());
        }
    }

    /**
     * Moves a shared view into the container, detaching it from another holder first because a
     * view can have only one parent; does nothing when it is already there.
     */
    private static void moveInto(ViewGroup container, View view) {
        if (view.getParent() != container) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Clears the container so it holds only this view.
            container.removeAllViews();
            container.addView(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the rows are footers.
        if (position >= items.size()) {
            return TYPE_FOOTER;
        }
        Object item = items.get(position);
        if (item instanceof Topic) {
            return TYPE_TOPIC;
        } else if (item instanceof Slug) {
            return TYPE_HEADER;
        } else if (item instanceof PageCursor) {
            return TYPE_MESSAGE;
        } else if (item == ALL_READ) {
            return TYPE_ALL_READ;
        }
        // Any other row object is given the ad type; onBindViewHolder fills it only when it is an
        // Ad and adView exists.
        return TYPE_AD;
    }

    @Override
    public int getItemCount() {
        return items.size() + footers.size();
    }

    private Topic getTopicAt(int position) {
        // Returns null for negative positions such as NO_POSITION, for footers and for non-topic
        // rows.
        return position >= 0 && position < items.size() && items.get(position) instanceof Topic
                ? (Topic) items.get(position) : null;
    }

    /**
     * Returns the first topic row with the id, or -1 when there is none.
     */
    private int indexOfTopic(int topicId) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof Topic && ((Topic) items.get(i)).getId() == topicId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Appends topics (or any rows) after the current ones. On the home screen the first page is
     * followed by the in-feed ad when one is loaded.
     */
    public void addItems(Collection<?> newItems) {
        // Passes the new rows to TopicReadStore.fillLastOpened before they are stored and shown.
        TopicReadStore.getInstance().fillLastOpened(newItems);
        int start = items.size();
        items.addAll(newItems);
        // New rows are inserted before the footers, so the range starts at the old row count and
        // the footers shift down.
        notifyItemRangeInserted(start, newItems.size());
        // The ad is requested on every call, and only for HomeActivity, until one is created.
        if (adView == null && context instanceof HomeActivity) {
            Ad ad = AdManager.getInstance().requestAd(HOME_AD_PLACEMENT);
            if (ad != null) {
                adView = AdManager.createAdView(context, ad, null);
                // The Ad row is added only when a view could be created for it, so every Ad row
                // added here has a view to bind.
                if (adView != null) {
                    items.add(ad);
                    notifyItemInserted(items.size() - 1);
                }
            }
        }
    }

    public void addItem(Object item) {
        items.add(item);
        // Appended after the other rows, ahead of any footers.
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Adds the topics of the "new comments" section; removeLoadedTopic takes them out again.
     */
    public void addTopics(List<Topic> topics) {
        for (Topic topic : topics) {
            // Recording the ids is what lets removeLoadedTopic accept these topics later.
            loadedTopicIds.add(topic.getId());
        }
        addItems(topics);
    }

    public void addFooter(View footer) {
        // The same footer view is added only once; a new footer takes the last position.
        if (!footers.contains(footer)) {
            footers.add(footer);
            notifyItemInserted(getItemCount() - 1);
        }
    }

    public void removeFooters() {
        // The count is read before clearing; the removed range starts right after the rows.
        int count = footers.size();
        footers.clear();
        notifyItemRangeRemoved(items.size(), count);
    }

    public void removeTopic(int topicId) {
        int index = indexOfTopic(topicId);
        if (index != -1) {
            items.remove(index);
            // Removes by value through Integer.valueOf; a plain int would be taken as an index.
            loadedTopicIds.remove(Integer.valueOf(topicId));
            notifyItemRemoved(index);
        }
    }

    /**
     * Removes a topic of the "new comments" section. When it was the last one, the all-read row
     * takes its place.
     */
    public void removeLoadedTopic(int topicId) {
        int index = indexOfTopic(topicId);
        // Only topics recorded by addTopics are removed here; remove returns false for any other
        // id, leaving the row in place.
        if (index != -1 && loadedTopicIds.remove(Integer.valueOf(topicId))) {
            items.remove(index);
            notifyItemRemoved(index);
            if (loadedTopicIds.isEmpty()) {
                // The all-read row takes the removed topic's position, so if the last loaded topic
                // was at index 3 the all-read row is at index 3.
                items.add(index, ALL_READ);
                notifyItemInserted(index);
            }
        }
    }

    public boolean hasAllReadView() {
        // ALL_READ uses Object's identity equals, so contains finds only this exact sentinel.
        return items.contains(ALL_READ);
    }

    /**
     * Removes the header at the top of the list together with the all-read row under it.
     */
    public void removeLeadingHeader() {
        if (!items.isEmpty() && items.get(0) instanceof Slug) {
            // Removes two rows when the all-read row directly follows the header, otherwise just
            // the header.
            int count = items.size() > 1 && items.get(1) == ALL_READ ? 2 : 1;
            // Clearing the subList view removes those rows from items in one step.
            items.subList(0, count).clear();
            notifyItemRangeRemoved(0, count);
        }
    }

    public void updateTopic(int topicId, boolean followed, int followedCount) {
        int index = indexOfTopic(topicId);
        if (index != -1) {
            // indexOfTopic only returns topic positions, so this cast holds.
            Topic topic = (Topic) items.get(index);
            topic.setFollowed(followed);
            topic.setFollowedCount(followedCount);
            notifyItemChanged(index);
        }
    }

    /**
     * Applies a tag's new follow state and love point to every topic that carries the tag.
     */
    public void updateReply(int tagId, boolean followed, int lovePoint) {
        // Every topic carrying the tag gets the new state, and each such topic is notified once
        // per matching tag.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof Topic && ((Topic) items.get(i)).getTags() != null) {
                for (TopicTag tag : ((Topic) items.get(i)).getTags()) {
                    if (tag.getId() == tagId) {
                        tag.setFollowed(followed);
                        tag.setLovePoint(lovePoint);
                        notifyItemChanged(i);
                    }
                }
            }
        }
    }

    public void setTopicReplies(int topicId, List<TopicTag> tags) {
        // An id that matches no topic row is ignored.
        int index = indexOfTopic(topicId);
        if (index != -1) {
            ((Topic) items.get(index)).setTags(tags);
            notifyItemChanged(index);
        }
    }

    /**
     * Rereads the topic's last-opened time, so its unread label follows a visit.
     */
    public void refreshTopic(int topicId) {
        int index = indexOfTopic(topicId);
        if (index != -1) {
            // Rereads the stored last-opened time for this topic so getReadState reflects the
            // visit on the next bind.
            TopicReadStore.getInstance().fillLastOpened((Topic) items.get(index));
            notifyItemChanged(index);
        }
    }

    /**
     * Removes every row but the footers, so a loading spinner stays while the list reloads.
     */
    public void clearAll() {
        // Resetting adView lets the next addItems on the home screen add an ad again; footers are
        // kept.
        items.clear();
        loadedTopicIds.clear();
        adView = null;
        // A full refresh, since every row position has changed.
        notifyDataSetChanged();
    }

    /**
     * Looks up the card's child views once per inflated layout so binding does no view searches.
     */
    static class TopicViewHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView imageView;
        final ImageView unreadLabelView;
        final TextView titleView;
        final TopicCountView countView;
        final HeartView heartView;
        final LinearLayout tagContainer;

        TopicViewHolder(View itemView) {
            super(itemView);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.image);
            unreadLabelView = (ImageView) itemView.findViewById(R.id.unread_label);
            titleView = (TextView) itemView.findViewById(R.id.title);
            countView = (TopicCountView) itemView.findViewById(R.id.topic_count);
            heartView = (HeartView) itemView.findViewById(R.id.heart);
            tagContainer = (LinearLayout) itemView.findViewById(R.id.tag_container);
        }
    }

    static class TextViewHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        TextViewHolder(View itemView) {
            super(itemView);
            // The header layout's root is itself the TextView.
            textView = (TextView) itemView;
        }
    }
}
