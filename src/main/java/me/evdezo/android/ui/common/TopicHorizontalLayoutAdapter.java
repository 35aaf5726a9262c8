/*
 * Feeds a horizontal RecyclerView from one list that holds Topic entries plus at most one Ad, and
 * picks each row's type by whether the entry is a Topic. Callers append topics with addTopics,
 * place an ad with insertAd, and drop entries with removeAd or clear; each change notifies the
 * RecyclerView of the exact positions touched. The ad view is built once in insertAd, kept in
 * adView, and moved into whichever ad holder is bound. Taps go through the overridable
 * onTopicClick and onAdClick hooks, and markAdViewed reports an ad impression once the ad is
 * mostly on screen.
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
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.List;

import me.evdezo.android.R;
import me.evdezo.android.data.model.Ad;
import me.evdezo.android.data.model.Link;
import me.evdezo.android.data.model.Topic;
import me.evdezo.android.data.model.json.PictureFrame;
import me.evdezo.android.data.model.cache.TopicReadStore;
import me.evdezo.android.utils.AnalyticsTracker;
import me.evdezo.android.utils.CropPostProcessor;
import me.evdezo.android.utils.ads.AdManager;
import me.evdezo.android.utils.ads.CarouselViewHelper;

/**
 * Horizontal carousel that mixes Topic items with at most one Ad. insertAd always calls removeAd
 * first, so only one ad view is held and shown.
 */
public class TopicHorizontalLayoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row types returned by getItemViewType; any entry that is not a Topic becomes TYPE_AD.
     */
    private static final int TYPE_TOPIC = 0;
    private static final int TYPE_AD = 1;

    private final LayoutInflater inflater;
    private final Context context;
    /**
     * Topic and Ad entries in display order; indexes here are adapter positions.
     */
    private final List<Object> items = new ArrayList<>();

    /**
     * Passed to AdManager.createAdView to choose the kind of ad view to build.
     */
    private final int adSlotType;
    /**
     * The one built ad view, or null when there is none; removeAd and clear reset it.
     */
    private View adView;

    public TopicHorizontalLayoutAdapter(final Context context, final int adSlotType) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.adSlotType = adSlotType;
    }

    /**
     * Records the tap with the topic id and its followed flag; subclasses may override to add
     * handling.
     */
    protected void onTopicClick(Topic topic) {
        AnalyticsTracker.getInstance().trackCarouselTopicTapped(topic.getId(), topic.isFollowed());
    }

    /**
     * Hook for subclasses that react to ad taps.
     */
    protected void onAdClick(Ad ad) {
        // do nothing;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case TYPE_TOPIC: {
                final View view = inflater.inflate(R.layout.list_item_topic_carousel, parent, false);
                final TopicViewHolder topicViewHolder = new TopicViewHolder(view);
                viewHolder = topicViewHolder;

                // Only the image container takes taps, not the whole row.
                topicViewHolder.imageContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is NO_POSITION while the item is being removed or the
                        // layout is pending; skipping then avoids reading a stale or negative
                        // index.
                        int position = topicViewHolder.getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            Topic topic = (Topic) getItem(position);
                            onTopicClick(topic);
                        }
                    }
                });
                break;
            }
            default: {
                // Ad rows start as an empty FrameLayout built in code; the ad view itself is added
                // on bind.
                FrameLayout view = new FrameLayout(parent.getContext());
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                final AdViewHolder adHolder = new AdViewHolder(view);
                viewHolder = adHolder;
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = adHolder.getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            Ad ad = (Ad) getItem(position);
                            onAdClick(ad);
                        }
                    }
                });
                break;
            }
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case TYPE_TOPIC: {
                TopicViewHolder topicViewHolder = (TopicViewHolder) holder;
                Topic topic = (Topic) getItem(position);
                if (topic != null) {
                    topicViewHolder.titleView.setText(topic.getTitle());
                    loadTopicImage(topicViewHolder.imageView, topic);
                    // Alpha is reset first because a recycled holder may still carry the 0.7 set
                    // for update_hearted.
                    topicViewHolder.unreadLabelView.setAlpha(1f);

                    // Any state not listed falls through to the read case and hides the mark.
                    switch (topic.getReadState()) {
                        case "new":
                            topicViewHolder.unreadLabelView.setVisibility(View.VISIBLE);
                            topicViewHolder.unreadLabelView.setImageResource(R.drawable.new_topic_mark_small);
                            break;
                        case "update_hearted":
                            topicViewHolder.unreadLabelView.setVisibility(View.VISIBLE);
                            topicViewHolder.unreadLabelView.setImageResource(R.drawable.update_haerted_topic_mark_small);
                            topicViewHolder.unreadLabelView.setAlpha(0.7f);
                            break;
                        case "update_talked":
                            topicViewHolder.unreadLabelView.setVisibility(View.VISIBLE);
                            topicViewHolder.unreadLabelView.setImageResource(R.drawable.update_talked_topic_mark_small);
                            break;
                        case "read":
                        default:
                            topicViewHolder.unreadLabelView.setVisibility(View.GONE);
                            break;
                    }
                }
                break;
            }

            case TYPE_AD: {
                // Attach adView to adHolder
                if (adView != null) {
                    AdViewHolder adHolder = (AdViewHolder) holder;
                    // A view can have only one parent, so the ad view is detached from the holder
                    // it was last shown in; addView would throw otherwise.
                    ViewGroup parent = (ViewGroup)adView.getParent();
                    if (parent != null) {
                        parent.removeView(adView);
                    }
                    // Drops whatever the recycled container held before.
                    adHolder.container.removeAllViews();
                    adHolder.container.addView(adView);
                }
                break;
            }
        }
    }

    /**
     * With both a picture frame and a URI, the request crops the image to the frame's x, y, width
     * and height; otherwise the URI is loaded as is. Both paths start animated images on their
     * own.
     */
    private void loadTopicImage(SimpleDraweeView imageView, Topic topic) {
        final Link topicImage = topic.getImage();
        if (topicImage != null) {
            final Uri imageUri = topicImage.getUri();
            if (topicImage.getPictureFrame() != null && imageUri != null) {
                PictureFrame pictureFrame = topicImage.getPictureFrame();
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(imageUri)
                        .setPostprocessor(new CropPostProcessor(
                                pictureFrame.getX(), pictureFrame.getY(),
                                pictureFrame.getW(), pictureFrame.getH()))
                        .build();
                imageView.setController(
                        Fresco.newDraweeControllerBuilder()
                                .setImageRequest(request)
                                .setAutoPlayAnimations(true)
                                .build()
                );
            } else {
                imageView.setController(
                        Fresco.newDraweeControllerBuilder()
                                .setUri(imageUri)
                                .setAutoPlayAnimations(true)
                                .build());
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a Topic is treated as the ad. The type must match the casts in
        // onCreateViewHolder and onBindViewHolder.
        return (getItem(position) instanceof Topic) ? TYPE_TOPIC : TYPE_AD;
    }

    /**
     * Appends at the end: with 5 items and 3 new topics, posStart is 5 and positions 5 to 7 are
     * reported inserted. The read store is filled in on the topics before they are stored.
     */
    public void addTopics(List<Topic> topics) {
        final int posStart = items.size();
        TopicReadStore.getInstance().fillLastOpened(topics);
        items.addAll(topics);
        notifyItemRangeInserted(posStart, topics.size());
    }

    /**
     * Any earlier ad goes first; if AdManager returns no view, nothing is inserted. A position
     * past the end is clamped: with 4 items and position 10, the ad lands at 4.
     */
    public void insertAd(int position, Ad ad) {
        removeAd();

        adView = AdManager.createAdView(context, ad, adSlotType);
        if (adView != null) {
            if (items.size() <= position) {
                position = items.size();
            }

            items.add(position, ad);
            notifyItemInserted(position);
        }
    }

    private Object getItem(int position) {
        return items.get(position);
    }

    public void clear() {
        // The count is taken before clearing so the removed range covers every former item.
        final int count = items.size();
        items.clear();
        adView = null;
        notifyItemRangeRemoved(0, count);
    }

    /**
     * Removes only the first Ad found, and the loop stops right after, so the list is not iterated
     * again once it has changed.
     */
    public void removeAd() {
        adView = null;
        for (Object o : items) {
            if (o instanceof Ad) {
                int index = items.indexOf(o);
                items.remove(index);
                notifyItemRemoved(index);
                break;
            }
        }
    }

    /**
     * Tracks the impression once per Ad: setVisible(true) makes later calls skip it. Nothing
     * happens without an ad view or while it is not mostly visible from firstVisiblePosition.
     */
    public void markAdViewed(int firstVisiblePosition, Ad ad) {
        if (adView != null) {
            if (ad != null && !ad.isVisible()) {
                if (CarouselViewHelper.isMostlyVisible(firstVisiblePosition, adView)) {
                    AdManager.getInstance().trackViewImpression(ad);
                    ad.setVisible(true);
                }
            }
        }
    }

    /**
     * The ButterKnife binder fills these fields when the constructor runs.
     */
    static class TopicViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.title)
        TextView titleView;

        @Bind(R.id.image_container)
        View imageContainer;

        @Bind(R.id.unread_label)
        ImageView unreadLabelView;

        @Bind(R.id.image)
        SimpleDraweeView imageView;

        TopicViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * The item view itself is the container that receives the ad view.
     */
    static class AdViewHolder extends RecyclerView.ViewHolder {
        FrameLayout container;

        public AdViewHolder(View itemView) {
            super(itemView);
            container = (FrameLayout) itemView;
        }
    }
}
