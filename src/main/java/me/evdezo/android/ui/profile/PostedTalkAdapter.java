/*
 * Feeds a RecyclerView with a mixed list of posted talks, each drawn with its topic, and arbitrary
 * Views such as footers, each wrapped in a FrameLayout. setTopics fills a map of topics whose
 * status is "alive". addTalks admits only talks whose topic id is already in that map, so topics
 * must be set before talks are added or the talks are dropped. getItemViewType maps each item to
 * one of two types, onCreateViewHolder builds the matching holder and onBindViewHolder fills it.
 * Tapping a talk row reports the tap to analytics.
 */
package me.evdezo.android.ui.profile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.evdezo.android.R;
import me.evdezo.android.data.model.Link;
import me.evdezo.android.data.model.cache.SessionManager;
import me.evdezo.android.data.model.json.JsonTopic;
import me.evdezo.android.data.model.json.PictureFrame;
import me.evdezo.android.data.model.json.PostedTalk;
import me.evdezo.android.utils.AnalyticsTracker;
import me.evdezo.android.utils.CropPostProcessor;
import me.evdezo.android.utils.TimeAgoFormatter;

public class PostedTalkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Type codes 0 and 1 are used as case labels in onBindViewHolder. onCreateViewHolder switches
     * on the literals 0 and 1, so both must stay equal to these values.
     */
    private final int talkType = 0;
    private final int viewType = 1;

    final private Context context;
    final private LayoutInflater inflater;
    /**
     * Display order, holding PostedTalk and View objects side by side. The position of an item
     * here is its adapter position.
     */
    final private List<Object> items = new ArrayList<>();
    /**
     * Keyed by topic id, and only "alive" topics are put here. It doubles as the filter that
     * addTalks applies.
     */
    final private Map<Integer, JsonTopic> topics = new HashMap<>();

    public PostedTalkAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Sends the signed-in user's id, taken from SessionManager, together with the talk id.
     */
    protected void trackTalkClick(int topicId, int talkId) {
        AnalyticsTracker.getInstance().trackMyTalkTapped(SessionManager.getInstance(context).getAppUserId(), talkId);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                // The holder gets an empty FrameLayout that matches the parent's width and wraps
                // its content's height. The actual footer View is attached in onBindViewHolder.
                FrameLayout layout = new FrameLayout(parent.getContext());
                layout.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                return new FrameViewHolder(layout);
            case 0:
            // Any unknown type code also gets a talk row.
            default:
                View view = inflater.inflate(R.layout.list_item_posted_talk, parent, false);
                final PostedTalkViewHolder holder = new PostedTalkViewHolder(view);
                // The listener is attached once per holder. It reads the position at click time
                // through getAdapterPosition, so it follows the row through later inserts and
                // removals.
                holder.postedTalkContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PostedTalk talk = (PostedTalk) getItem(holder.getAdapterPosition());
                        trackTalkClick(talk.getTopicId(), talk.getId());
                    }
                });
                return holder;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder h, int position) {
        switch (h.getItemViewType()) {
            // The final int fields with constant initialisers are compile-time constants, which is
            // what lets them serve as case labels.
            case viewType:
                FrameViewHolder holder = (FrameViewHolder) h;
                View view = (View) items.get(position);
                // A View can have only one parent, and addView throws if it already has one.
                // Detaching it first lets the same footer move into a new container when it is
                // bound again.
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    parent.removeView(view);
                }
                holder.container.addView(view);
                break;
            case talkType:
            default:
                PostedTalkViewHolder viewHolder = (PostedTalkViewHolder) h;
                PostedTalk talk = (PostedTalk) items.get(position);
                // The topic can be null when the map no longer holds this id. bindTopic then
                // leaves the name and icon unchanged.
                JsonTopic topic = topics.get(talk.getTopicId());
                viewHolder.bindTalk(context, talk);
                viewHolder.bindTopic(topic);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A negative position returns the View type without indexing the list.
        if (position < 0) {
            return viewType;
        }

        Object item = items.get(position);
        if (item instanceof View) {
            return viewType;
        }
        if (item instanceof PostedTalk) {
            return talkType;
        }

        // Items that are neither View nor PostedTalk are also treated as Views.
        return viewType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Talks are appended to the end, after any footer View still in the list. Example: 3 items,
     * with 4 talks passed in and 1 of them on an unknown topic, gives 6 items and
     * notifyItemRangeInserted(3, 3).
     */
    public void addTalks(List<PostedTalk> talks) {
        int size = items.size();

        for (PostedTalk talk : talks) {
            if (topics.containsKey(talk.getTopicId())) {
                items.add(talk);
            }
        }

        // If no talk passed the filter, the count is 0 and nothing new is shown.
        notifyItemRangeInserted(size, items.size() - size);
    }

    /**
     * Returns the raw item, so callers must cast it to PostedTalk or View themselves.
     */
    public Object getItem(int index) {
        return items.get(index);
    }

    /**
     * A null list is ignored. Entries are only added or overwritten by id, never removed, and no
     * change is notified, so rows already on screen keep their old topic.
     */
    public void setTopics(List<JsonTopic> topics) {
        if(topics != null) {
            for (JsonTopic topic : topics) {
                if (TextUtils.equals(topic.getStatus(), "alive"))
                    this.topics.put(topic.getId(), topic);
            }
        }
    }

    /**
     * The footer becomes the last item and is announced at index size - 1.
     */
    public void addFooterView(View view) {
        items.add(view);
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Removes every View item and reports each at the position it had. Example: 5 talks plus a
     * footer is 6 items, and position 5 is reported removed. With no footer nothing is reported.
     */
    public void removeFooterView() {
        // position counts only the items kept, so each reported index matches the list after the
        // earlier removals. Example: with [talk, View, View], both removals are reported at 1.
        int position = 0;
        for (Iterator<Object> iterator = items.iterator(); iterator.hasNext(); ) {
            if (iterator.next() instanceof View) {
                iterator.remove();
                notifyItemRemoved(position);
            } else {
                position++;
            }
        }
    }

    /**
     * Row holder for one talk. The fields stay package-visible so the binder class can assign
     * them.
     */
    public static class PostedTalkViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.posted_talk_container)
        RelativeLayout postedTalkContainer;
        @Bind(R.id.topic_icon)
        SimpleDraweeView topicIcon;
        @Bind(R.id.topic_name)
        TextView topicName;
        @Bind(R.id.talk_attachment)
        TextView talkAttachmentView;
        @Bind(R.id.posted_talk)
        TextView postedTalkView;
        @Bind(R.id.hearted_count)
        TextView heartedCount;
        @Bind(R.id.heart_icon)
        ImageView heartIcon;
        @Bind(R.id.created_at)
        TextView createdAt;

        public PostedTalkViewHolder(View itemView) {
            super(itemView);
            // Fills the @Bind fields, and throws if any of the ids is missing from itemView.
            ButterKnife.bind(this, itemView);
        }

        /**
         * A null talk leaves every view as the previous bind set it. Heart icon and count appear
         * only for a non-empty liked-user list; 3 ids show "3". The attachment label picks picture
         * over topic over video, so a talk with both a picture and a video shows the image label.
         */
        public void bindTalk(Context context, PostedTalk talk) {
            if (talk != null) {
                postedTalkView.setVisibility(TextUtils.isEmpty(talk.getText()) ? View.GONE : View.VISIBLE);
                postedTalkView.setText(talk.getText());
                if (talk.getLikedUserIds() != null && talk.getLikedUserIds().size() > 0) {
                    heartIcon.setVisibility(View.VISIBLE);
                    heartedCount.setVisibility(View.VISIBLE);
                    heartedCount.setText(String.valueOf(talk.getLikedUserIds().size()));
                } else {
                    heartIcon.setVisibility(View.GONE);
                    heartedCount.setVisibility(View.GONE);
                }
                talkAttachmentView.setVisibility(talk.getPictureUrl() != null || talk.getAttachedTopicId() != null || talk.getVideoUrl() != null ? View.VISIBLE : View.GONE);
                if (talk.getPictureUrl() != null) {
                    talkAttachmentView.setText(R.string.profile_talk_image);
                } else if (talk.getAttachedTopicId() != null) {
                    talkAttachmentView.setText(R.string.profile_talk_topic);
                } else if (talk.getVideoUrl() != null) {
                    talkAttachmentView.setText(R.string.profile_talk_video);
                }
                // Takes the age from now minus the creation time, which requires getCreatedAt to
                // be non-null.
                String timeAgo = TimeAgoFormatter.formatTimeAgo(context, System.currentTimeMillis(), talk.getCreatedAt().getTime());
                createdAt.setText(timeAgo);
            }
        }

        /**
         * A null topic leaves the name and icon from the previous bind. A topic with no image
         * updates the name but keeps the old icon.
         */
        public void bindTopic(JsonTopic topic) {
            if (topic != null) {
                topicName.setText(topic.getTitle());
                if (topic.getImage() != null) {
                    Link image = topic.getImage();
                    if (image != null) {
                        // Without a frame, the image URI is loaded as is, and animated images play
                        // automatically.
                        if (image.getPictureFrame() == null) {
                            com.facebook.drawee.controller.AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                                    .setUri(image.getUri())
                                    .setAutoPlayAnimations(true)
                                    .build();
                            topicIcon.setController(controller);
                        } else {
                            PictureFrame frame = image.getPictureFrame();
                            // With a frame, Fresco's pipeline runs the crop to the frame's x, y, w
                            // and h before the icon shows the image.
                            com.facebook.imagepipeline.request.ImageRequest request = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(image.getUri())
                                    .setPostprocessor(new CropPostProcessor(frame.getX(), frame.getY(), frame.getW(), frame.getH()))
                                    .build();
                            com.facebook.drawee.backends.pipeline.PipelineDraweeController controller = (com.facebook.drawee.backends.pipeline.PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                                    .setImageRequest(request)
                                    .setAutoPlayAnimations(true)
                                    .build();
                            topicIcon.setController(controller);
                        }
                    }
                }
            }
        }

    }

    /**
     * container is the itemView itself, cast to FrameLayout. onBindViewHolder adds the footer View
     * into it.
     */
    public static class FrameViewHolder extends RecyclerView.ViewHolder {

        FrameLayout container;

        public FrameViewHolder(View itemView) {
            super(itemView);
            container = (FrameLayout) itemView;
        }
    }
}
