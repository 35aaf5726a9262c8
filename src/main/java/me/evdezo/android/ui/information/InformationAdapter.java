/*
 * Feeds a RecyclerView with notification items followed by any number of footer views, which share
 * a single position space. Positions 0 to items.size()-1 are items and the rest are footers.
 * getItemViewType maps each item's type string to a view type from 0 to 5 and gives every footer
 * view type 6. onCreateViewHolder uses that number to build either an item holder or a plain
 * FrameLayout footer holder, and onBindViewHolder fills it. Items only grow through addItems until
 * clearAll, and each mutator reports the exact changed range to RecyclerView.
 */
package me.evdezo.android.ui.information;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.evdezo.android.R;
import me.evdezo.android.data.model.entity.InformationItem;
import me.evdezo.android.data.model.json.JsonTalk;
import me.evdezo.android.data.model.json.JsonTopic;
import me.evdezo.android.data.model.json.JsonUser;
import me.evdezo.android.data.model.json.PictureFrame;
import me.evdezo.android.utils.AnalyticsTracker;
import me.evdezo.android.utils.CropPostProcessor;
import me.evdezo.android.utils.TimeAgoFormatter;

public class InformationAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    private final ArrayList<InformationItem> items = new ArrayList<>();
    /**
     * Footer views are indexed by position minus items.size(), so the order here is the order they
     * appear under the items.
     */
    private final List<View> footerViews = new ArrayList<>();

    public InformationAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    static class InformationViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.user_image)
        SimpleDraweeView userImageView;
        @Bind(R.id.user_annotation_image)
        ImageView userAnnotationImage;
        @Bind(R.id.title)
        TextView titleView;
        @Bind(R.id.talk)
        TextView talkView;
        @Bind(R.id.topic_image_container)
        FrameLayout topicImageContainer;
        @Bind(R.id.topic_image)
        SimpleDraweeView topicImage;
        @Bind(R.id.topic_title)
        TextView topicTitleView;
        @Bind(R.id.updated_at)
        TextView updatedAt;

        public InformationViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * If the talk or topic has been deleted, the whole row collapses to a single deleted
         * message. Otherwise each section shows itself or hides itself on its own.
         */
        void bindItem(final InformationItem item) {
            Context context = itemView.getContext();
            JsonTalk talk = item.getTalk();
            JsonTopic topic = item.getTopic();
            JsonUser user = item.getUser();

            if (isContentAlive(talk, topic)) {
                showAnnotation(user, item.getType());
                showTitle(context, user, item.getType());
                showTalkText(context, talk, topic);
                showTopicImage(topic);
                showUpdatedAt(context, item.getUpdatedAt());
            } else {
                showDeleted(context, talk, topic);
            }
        }

        /**
         * A missing talk or topic does not count as deleted; only one that is present and not
         * alive does. For example, a null topic with a dead talk returns false, while a null talk
         * with a null topic returns true.
         */
        private boolean isContentAlive(JsonTalk talk, JsonTopic topic) {
            return (topic == null || topic.isAlive()) && (talk == null || talk.isAlive());
        }

        private void showDeleted(Context context, JsonTalk talk, JsonTopic topic) {
            userImageView.setVisibility(View.GONE);
            userAnnotationImage.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            talkView.setVisibility(View.VISIBLE);
            topicImageContainer.setVisibility(View.GONE);
            updatedAt.setVisibility(View.GONE);

            // The talk is checked before the topic, so when both are dead the talk-deleted text
            // wins. When neither is dead, the text is left unchanged.
            if (talk != null && !talk.isAlive()) {
                talkView.setText(context.getText(R.string.information_delete_talk));
            } else if (topic != null && !topic.isAlive()) {
                talkView.setText(context.getText(R.string.information_delete_topic));
            }
        }

        /**
         * With a null user the icon and face image are hidden but keep their space in the layout.
         */
        private void showAnnotation(JsonUser user, String type) {
            userImageView.setVisibility(user != null ? View.VISIBLE : View.INVISIBLE);
            userAnnotationImage.setVisibility(user != null ? View.VISIBLE : View.INVISIBLE);

            if (user != null) {
                // Both the follow and like types use the heart icon, and all four new-talk types
                // use the talk icon. Any other type leaves the icon as it was.
                switch (type) {
                    case "follow_to_my_topic":
                        userAnnotationImage.setImageResource(R.drawable.information_icon_heart);
                        break;
                    case "like_to_my_talk":
                        userAnnotationImage.setImageResource(R.drawable.information_icon_heart);
                        break;
                    case "new_talk_in_my_topic":
                    case "new_talk_in_talked_thread":
                    case "new_talk_in_talked_topic":
                    case "new_talk_in_follow_topic":
                        userAnnotationImage.setImageResource(R.drawable.information_icon_talk);
                        break;
                }

                String url = user.getFacePictureUrl();
                Uri imageUri = url != null ? Uri.parse(url) : null;

                userImageView.setImageURI(imageUri);
            }
        }

        private void showTitle(Context context, JsonUser user, String type) {
            // Holders are recycled and showDeleted sets this to GONE, so visibility is reset on
            // every bind before the null-user case decides.
            titleView.setVisibility(View.VISIBLE);

            if (user == null) {
                titleView.setVisibility(View.INVISIBLE);
            } else {
                // A user with no name is shown as "_" in the formatted title, so the format
                // argument is never null.
                String userName = user.getName() == null ? "_" : user.getName();

                switch (type) {
                    case "follow_to_my_topic":
                        titleView.setText(context.getString(R.string.information_follow_to_my_topic, userName));
                        break;
                    case "like_to_my_talk":
                        titleView.setText(context.getString(R.string.information_like_to_my_talk, userName));
                        break;
                    case "new_talk_in_my_topic":
                        titleView.setText(context.getString(R.string.information_new_talk_in_my_topic, userName));
                        break;
                    case "new_talk_in_talked_thread":
                        titleView.setText(context.getString(R.string.information_new_talk_in_my_thread, userName));
                        break;
                    case "new_talk_in_talked_topic":
                        titleView.setText(context.getString(R.string.information_new_talk_in_talked_topic, userName));
                        break;
                    case "new_talk_in_follow_topic":
                        titleView.setText(context.getString(R.string.information_new_talk_in_follow_topic, userName));
                        break;
                }
            }
        }

        private void showTopicImage(JsonTopic topic) {
            // This is reset to visible for the same reason as the title: a recycled holder may
            // still carry GONE from showDeleted or from a null topic.
            topicImageContainer.setVisibility(View.VISIBLE);

            if (topic == null) {
                topicImageContainer.setVisibility(View.GONE);
            } else {
                topicTitleView.setText(topic.getTitle());

                // The previous controller is cleared first, so a topic without a title picture
                // URL shows no image.
                topicImage.setController(null);
                if (topic.getTitlePictureUrl() != null) {
                    Uri imageUri = Uri.parse(topic.getTitlePictureUrl());
                    if (imageUri != null) {
                        if (topic.getPictureFrame() == null) {
                            // With no frame, the full picture is loaded, and animated images play
                            // on their own.
                            com.facebook.drawee.controller.AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(imageUri).setAutoPlayAnimations(true).build();
                            topicImage.setController(controller);
                        } else {
                            // The frame's x, y, w and h are passed unchanged to CropPostProcessor.
                            // The pipeline then applies that crop to the decoded image before
                            // display.
                            PictureFrame pictureFrame = topic.getPictureFrame();
                            // Crop the topic picture to the frame given by the server
                            ImageRequest request = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(imageUri)
                                    .setPostprocessor(new CropPostProcessor(
                                            pictureFrame.getX(),
                                            pictureFrame.getY(),
                                            pictureFrame.getW(),
                                            pictureFrame.getH()
                                    ))
                                    .build();
                            PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder().setImageRequest(request).setAutoPlayAnimations(true).build();
                            topicImage.setController(controller);
                        }
                    }
                }
            }
        }

        private void showTalkText(Context context, JsonTalk talk, JsonTopic topic) {
            // The view is made visible again first because a recycled holder may have it hidden.
            // It is hidden below only when there is no talk.
            talkView.setVisibility(View.VISIBLE);

            String title = "";

            if (talk == null) {
                talkView.setVisibility(View.GONE);
            } else {
                // Only one attachment label is used, in the order attached topic, then video, then
                // image.
                if (talk.getAttachedTopic() != null) {
                    title = context.getString(R.string.information_talk_topic);
                } else if (talk.getVideo() != null) {
                    title = context.getString(R.string.information_talk_video);
                } else if (talk.getImage() != null) {
                    title = context.getString(R.string.information_talk_image);
                }

                String text = "";
                // With text, the result is label, newline, then the formatted text, or just the
                // formatted text when there is no label. Without text it is just the label, which
                // is an empty string for a plain talk. For example, a video talk with text "hi"
                // gives the video label, a line break, then "hi" in the talk format.
                if (!TextUtils.isEmpty(talk.getText())) {
                    text = TextUtils.isEmpty(title) ? "" : (title + "\n");
                    text += context.getString(R.string.information_talk_format, talk.getText());
                } else {
                    text = title;
                }

                talkView.setText(text);
            }
        }

        private void showUpdatedAt(Context context, Date updatedAt) {
            this.updatedAt.setVisibility(View.VISIBLE);
            // The time is shown relative to the moment of binding, so it is not refreshed until
            // the row is bound again.
            String timeAgo = TimeAgoFormatter.formatTimeAgo(context, System.currentTimeMillis(), updatedAt.getTime());
            this.updatedAt.setText(timeAgo);
        }

    }

    /**
     * The item view is always the FrameLayout that onCreateViewHolder makes for view type 6, which
     * is what makes the cast safe. Footer views are placed inside it when bound.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        FrameLayout container;

        public FooterViewHolder(View itemView) {
            super(itemView);
            container = (FrameLayout) itemView;
        }
    }

    /**
     * Reports a tap for analytics with the item's type, its topic id (or null when there is no
     * topic) and its position. Subclasses override this to act on the tap and call super to keep
     * the tracking.
     */
    protected void onItemClick(InformationItem item, int position) {
        AnalyticsTracker.getInstance().trackNotificationItemTapped(item.getType(),
                item.getTopic() == null ? null : Integer.valueOf(item.getTopic().getId()), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder viewHolder;

        // Types 0 to 5 all share one layout; the number only separates the notification kinds.
        // getItemViewType never returns a value outside 0 to 6, because the base getItemViewType
        // returns 0 for unknown types, so those land in the item layout too.
        switch (viewType) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                viewHolder = new InformationViewHolder(inflater.inflate(R.layout.list_item_information, parent, false));
                break;
            case 6:
                // Footer views are placed after the items inside a plain container
                FrameLayout frameLayout = new FrameLayout(parent.getContext());
                frameLayout.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                viewHolder = new FooterViewHolder(frameLayout);
                break;
            default:
                viewHolder = null;
                break;
        }

        // Footer holders get no click listener, so any click that gets through belongs to a
        // position below items.size().
        if (viewHolder != null && viewType != 6) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens rather than captured at creation,
                    // so it stays correct after inserts and removals. NO_POSITION means the holder
                    // no longer maps to an item, and the tap is ignored.
                    int position = viewHolder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        onItemClick(items.get(position), position);
                    }
                }
            });
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 6) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // For example, with 10 items and one footer, position 10 maps to footerViews index 0.
            View footerView = footerViews.get(position - items.size());
            // A view can have only one parent, and the same footer view is reused across loads, so
            // it is detached from any earlier container first. Otherwise addView would throw.
            ViewGroup p = (ViewGroup) footerView.getParent();
            if (p != null) {
                p.removeView(footerView);
            }
            footerViewHolder.container.addView(footerView);
        } else {
            InformationItem item = items.get(position);
            ((InformationViewHolder) holder).bindItem(item);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type;

        // Everything at or past the last item is a footer.
        if (position >= items.size()) {
            type = 6;
        } else {
            InformationItem item = items.get(position);
            switch (item.getType()) {
                case "follow_to_my_topic":
                    type = 0;
                    break;
                case "like_to_my_talk":
                    type = 1;
                    break;
                case "new_talk_in_my_topic":
                    type = 2;
                    break;
                case "new_talk_in_talked_thread":
                    type = 3;
                    break;
                case "new_talk_in_talked_topic":
                    type = 4;
                    break;
                case "new_talk_in_follow_topic":
                    type = 5;
                    break;
                default:
                    // RecyclerView.Adapter's default returns 0. An unrecognised type therefore
                    // shares view type 0 with follow_to_my_topic.
                    type = super.getItemViewType(position);
            }
        }

        return type;
    }

    @Override
    public int getItemCount() {
        return items.size() + footerViews.size();
    }

    public void addItems(List<InformationItem> items) {
        // The old size is where the new block starts. For example, 20 existing items plus 10 new
        // ones reports positions 20 to 29, which also shifts any footers down.
        int start = this.items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public void addFooter(View view) {
        footerViews.add(view);
        // After the add, the new footer is the last position. For example, with 20 items and no
        // earlier footer, it goes to position 20.
        notifyItemInserted(items.size() + footerViews.size() - 1);
    }

    public void removeFooters() {
        // The count must be read before clearing, because the removed range is items.size() to
        // items.size()+count-1.
        int count = footerViews.size();
        footerViews.clear();
        notifyItemRangeRemoved(items.size(), count);
    }

    public void clearAll() {
        // The count is taken before both lists are emptied so the notification covers every old
        // position, items and footers alike.
        int count = items.size() + footerViews.size();

        items.clear();
        footerViews.clear();
        notifyItemRangeRemoved(0, count);
    }

}
