/*
 * Shows a topic's comment threads in a RecyclerView: header views, then the entries of talks, then
 * footer views, with adapter position equal to headerViews.size() plus the talks index. talks
 * mixes Talk rows, TalkList folds and a FeedState carousel entry; getItemViewType derives each row
 * type from the entry's class and the Talk's hasParent and isTopLevel flags. addTalks,
 * appendThread, addReply, removeTalk, expandFold and the carousel methods edit talks and send
 * matching notify calls, and TalkViewHolder styles a row from the entry just above it. Taps go to
 * protected hooks that subclasses can override.
 */
package me.evdezo.android.ui.topic;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.evdezo.android.R;
import me.evdezo.android.data.model.Ad;
import me.evdezo.android.data.model.FeedState;
import me.evdezo.android.data.model.Link;
import me.evdezo.android.data.model.Talk;
import me.evdezo.android.data.model.TalkList;
import me.evdezo.android.data.model.Topic;
import me.evdezo.android.data.model.User;
import me.evdezo.android.data.model.Video;
import me.evdezo.android.data.model.cache.SessionManager;
import me.evdezo.android.data.model.json.PictureFrame;
import me.evdezo.android.ui.common.TopicHorizontalLayoutAdapter;
import me.evdezo.android.ui.view.TalkHeartView;
import me.evdezo.android.utils.AnalyticsTracker;
import me.evdezo.android.utils.BlockedIdStore;
import me.evdezo.android.utils.CountCurve;
import me.evdezo.android.utils.CropPostProcessor;
import me.evdezo.android.utils.TimeAgoFormatter;

public class TalkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row type codes from getItemViewType; the three talk types share TalkViewHolder and differ
     * only in the inflated layout, while VIEW_HEADER and VIEW_FOOTER share FrameViewHolder.
     */
    private static final int VIEW_TALK = 1;
    private static final int VIEW_REPLY = 2;
    private static final int VIEW_TALK_FOLD = 3;
    private static final int VIEW_TALK_REPLY_LAST = 4;
    private static final int VIEW_HEADER = 5;
    private static final int VIEW_FOOTER = 6;
    private static final int VIEW_CAROUSEL = 7;

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Flat backing list between headers and footers, holding Talk, TalkList and FeedState entries;
     * every change must be paired with a notify call at headerViews.size() plus the index, or
     * RecyclerView's positions drift from the data.
     */
    private List<Object> talks = new ArrayList<>();
    /**
     * Carousel data object; insertCarousel puts this same instance into talks, so later setTopics
     * or setAd calls change what the carousel row shows on its next bind. It becomes null when
     * setCarouselPictures gets an empty list.
     */
    private FeedState carouselTopics = new FeedState();
    /**
     * Header and footer views are not holders themselves; onBindViewHolder moves each into a
     * FrameViewHolder's frame when its row is bound.
     */
    private final List<View> footerViews = new ArrayList<>();
    private final List<View> headerViews = new ArrayList<>();
    /**
     * Shared builders; onBindViewHolder builds a new hierarchy from one of them on each bind of a
     * row with an attachment.
     */
    private final com.facebook.drawee.generic.GenericDraweeHierarchyBuilder roundedImageBuilder;
    private final com.facebook.drawee.generic.GenericDraweeHierarchyBuilder imageBuilder;
    /**
     * Passed to every analytics call and to the carousel's inner adapter.
     */
    private final int topicId;

    /**
     * Id of a talk whose drop shadow should blink the next time that talk is bound; cleared to 0
     * once the blink fires.
     */
    private int highlightedId;
    /**
     * Read only when creating talk holders, each of which keeps its own copy; when true the reply
     * button stays hidden.
     */
    private boolean locked;
    /**
     * Set by insertCarousel and cleared by clear or by removeCarousel when it actually removes a
     * row; guards against inserting a second carousel entry.
     */
    private boolean carouselShown = false;

    /**
     * Both builders center-crop and round corners by the topic_radius dimension; only
     * roundedImageBuilder adds the round overlay drawable, which onBindViewHolder uses for
     * attached topics.
     */
    public TalkAdapter(Context context, int topicId, boolean locked) {
        this.context = context;
        this.topicId = topicId;
        this.locked = locked;
        inflater = LayoutInflater.from(context);
        float topicRadius = context.getResources().getDimension(R.dimen.topic_radius);
        roundedImageBuilder = new com.facebook.drawee.generic.GenericDraweeHierarchyBuilder(context.getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setRoundingParams(RoundingParams.fromCornersRadius(topicRadius))
                .setOverlay(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.topic_overlay_round));
        imageBuilder = new com.facebook.drawee.generic.GenericDraweeHierarchyBuilder(context.getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setRoundingParams(RoundingParams.fromCornersRadius(topicRadius));
    }

    /**
     * The protected hooks below receive taps from the listeners set in onCreateViewHolder and in
     * the carousel holder; the base versions either send an analytics event or do nothing.
     */
    protected void onUserClicked(User user) {
        AnalyticsTracker.getInstance().trackUserTapped(user.getId(), user.getViewerId());
    }

    protected void onMenuClicked(View menuView, Talk talk) {
    }

    protected void onAttachmentClicked(String attachmentUrl, Talk talk) {
    }

    protected void onPictureClicked(Topic topic) {
    }

    protected void onSourceClicked(String url) {

    }

    protected void onBannedClicked(boolean isTalkByCurrentUser, Talk talk) {
    }

    /**
     * Called after the click handler toggled the like, so isLiked here reports the new state.
     */
    protected void onTalkLoved(Talk talk) {
        AnalyticsTracker.getInstance().trackHeartedComment(topicId, talk.getId(), talk.getUser().getId(),
                talk.getLikeCount(), talk.isLiked());
    }

    protected void onReplyClicked(Talk talk) {
    }

    protected void onTopicSelected(Ad ad) {}

    protected void onCarouselPictureSelected(Topic topic) {}

    /**
     * Listeners are attached once per holder here rather than per bind; each reads
     * getAdapterPosition at click time because a recycled holder later shows a different talk.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == VIEW_TALK || viewType == VIEW_REPLY || viewType == VIEW_TALK_REPLY_LAST) {
            View v;
            switch (viewType) {
                case VIEW_TALK:
                    v = inflater.inflate(R.layout.list_item_talk, parent, false);
                    break;
                case VIEW_REPLY:
                    v = inflater.inflate(R.layout.list_item_talk_reply, parent, false);
                    break;
                // Reached only for VIEW_TALK_REPLY_LAST, because the outer condition admits just
                // the three talk types.
                default:
                    v = inflater.inflate(R.layout.list_item_talk_reply_end, parent, false);
                    break;
            }
            final TalkViewHolder mainHolder = new TalkViewHolder(v, locked);
            mainHolder.userContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = mainHolder.getAdapterPosition();
                    Talk talk = (Talk) getItem(position);
                    AnalyticsTracker.getInstance().trackCommentAuthorTapped(topicId, talk.getId(),
                            talk.getUser().getId());
                    onUserClicked(talk.getUser());
                }
            });
            mainHolder.menuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Talk talk = (Talk) getItem(mainHolder.getAdapterPosition());
                    onMenuClicked(v, talk);
                }
            });
            mainHolder.heartView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = mainHolder.getAdapterPosition();
                    Talk talk = (Talk) getItem(position);
                    // Order matters: the model is toggled first so the heart animates to the new
                    // state and onTalkLoved reports it.
                    talk.toggleLike();
                    mainHolder.heartView.setLovedWithAnimation(talk.isLiked());
                    onTalkLoved(talk);
                }
            });
            mainHolder.replyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = mainHolder.getAdapterPosition();
                    Talk talk = (Talk) getItem(position);
                    // A tap on a reply row addresses its parent, so onReplyClicked receives the
                    // reply's parent rather than the reply itself.
                    if (talk.getParent() != null) {
                        talk = talk.getParent();
                    }
                    AnalyticsTracker.getInstance().trackPostReplyTapped(topicId, talk.getId());
                    onReplyClicked(talk);
                }
            });
            mainHolder.talkImageContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = mainHolder.getAdapterPosition();
                    Talk talk = (Talk) getItem(position);
                    Topic topic = talk.getAttachedTopic();
                    Video video = talk.getVideo();
                    Link image = talk.getImage();
                    // Only one attachment is acted on, in the order topic, video, image, the same
                    // priority bindTalk uses to decide what to show; a row without any does
                    // nothing.
                    if (topic != null) {
                        AnalyticsTracker.getInstance().trackCommentAttachmentTapped(topicId, talk.getId(),
                                talk.getUser().getId(), topic.getId());
                        onPictureClicked(topic);
                    } else if (video != null) {
                        AnalyticsTracker.getInstance().trackCommentVideoTapped(topicId, talk.getId(),
                                talk.getUser().getId(), video.getId());
                        // The hook's url parameter receives the video id here, not a URL.
                        onSourceClicked(video.getId());
                    } else if (image != null){
                        AnalyticsTracker.getInstance().trackCommentImageTapped(topicId, talk.getId(),
                                talk.getUser().getId(), image.getUrl());
                        onAttachmentClicked(image.getUrl(), talk);
                    }
                }
            });
            mainHolder.bannedContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = mainHolder.getAdapterPosition();
                    Talk talk = (Talk) getItem(position);
                    User bannedUser = talk.getUser();
                    // Compares the author with the signed-in user so the hook knows whether the
                    // banned talk is the viewer's own.
                    int currentUserId = SessionManager.getInstance(context).getAppUserId();
                    onBannedClicked(bannedUser.getId() == currentUserId, talk);
                }
            });
            viewHolder = mainHolder;
        } else if (viewType == VIEW_TALK_FOLD) {
            View v = inflater.inflate(R.layout.list_item_fold_talk, parent, false);
            final FoldTalkViewHolder holder = new FoldTalkViewHolder(v);

            // The whole fold row is the tap target; expanding replaces it with the hidden talks.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expandFold(holder.getAdapterPosition());
                }
            });
            viewHolder = holder;
        } else if (viewType == VIEW_CAROUSEL) {
            View v = inflater.inflate(R.layout.list_item_carousel_topics, parent, false);
            viewHolder = new CarouselTopicsViewHolder(v);
        } else {
            FrameLayout frameLayout = new FrameLayout(parent.getContext());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            frameLayout.setLayoutParams(layoutParams);
            viewHolder = new FrameViewHolder(frameLayout);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = holder.getItemViewType();
        if (type == VIEW_TALK || type == VIEW_REPLY || type == VIEW_TALK_REPLY_LAST) {
            TalkViewHolder viewHolder = (TalkViewHolder) holder;
            Talk talk = (Talk) getItem(position);
            // bind runs first; the hierarchy set afterwards depends on the attachment kind, and
            // rows without an attachment keep whatever hierarchy the holder already had.
            viewHolder.bind(context, talk);
            if (talk.getAttachedTopic() != null) {
                com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy = roundedImageBuilder.build();
                viewHolder.talkImageView.setHierarchy(hierarchy);
            } else if ((talk.getImage() != null || talk.getVideo() != null)) {
                com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy = imageBuilder.build();
                viewHolder.talkImageView.setHierarchy(hierarchy);
            }
            // One-shot: resetting highlightedId keeps later rebinds of the same talk, for example
            // after scrolling, from blinking again.
            if (talk.getId() == highlightedId) {
                blink(viewHolder.dropShadow);
                highlightedId = 0;
            }
        } else if (type == VIEW_TALK_FOLD) {
            // This local shadows the talks field; its size is the count shown in the fold text.
            TalkList talks = (TalkList) getItem(position);
            ((FoldTalkViewHolder) holder).bindFoldCount(talks.size());
        } else if (type == VIEW_CAROUSEL) {
            // With no topics the carousel holder is left as it was, without clearing its inner
            // list.
            if (carouselTopics.getTopics() == null || carouselTopics.getTopics().isEmpty()) {
                return;
            }
            ((CarouselTopicsViewHolder) holder).bind(carouselTopics);
        } else if (type == VIEW_HEADER || type == VIEW_FOOTER) {
            FrameViewHolder frameViewHolder = (FrameViewHolder) holder;
            View footerView;
            if (type == VIEW_HEADER) {
                // Header rows sit at positions 0 to headerViews.size() - 1, so the position
                // indexes headerViews directly.
                footerView = headerViews.get(position);
            } else {
                // Every footer row binds the first footer view, and its frame is emptied first so
                // a recycled frame does not keep an older child.
                footerView = footerViews.get(0);
                frameViewHolder.frameLayout.removeAllViewsInLayout();
            }

            // A view can have only one parent and addView throws if it already has one, so the
            // view is first detached from whichever frame showed it before.
            ViewGroup parent = (ViewGroup) footerView.getParent();
            if (parent != null) {
                parent.removeView(footerView);
            }
            frameViewHolder.frameLayout.addView(footerView);
        }
    }

    /**
     * Example with 1 header, 4 talks entries and 1 footer: position 0 is VIEW_HEADER, 1 to 4 come
     * from talks[0..3], and 5 is VIEW_FOOTER. Any position at or past the end of talks reports
     * VIEW_FOOTER, which insertCarousel relies on.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < headerViews.size()) {
            return VIEW_HEADER;
        } else if (position >= (headerViews.size() + talks.size())) {
            return VIEW_FOOTER;
        } else {
            Object item = getItem(position);
            if (item instanceof Talk) {
                Talk talk = (Talk) item;
                // No parent means a thread root (VIEW_TALK); a reply without the top-level mark is
                // VIEW_REPLY; a reply carrying it, which the adding methods place on the last row
                // of each thread, is VIEW_TALK_REPLY_LAST.
                if (!talk.hasParent()) {
                    return VIEW_TALK;
                } else if (!talk.isTopLevel()) {
                    return VIEW_REPLY;
                } else {
                    return VIEW_TALK_REPLY_LAST;
                }
            } else if (item instanceof TalkList) {
                return VIEW_TALK_FOLD;
            } else if (item instanceof FeedState) {
                return VIEW_CAROUSEL;
            } else {
                // fallback to footer
                return VIEW_FOOTER;
            }
        }
    }

    @Override
    public int getItemCount() {
        return headerViews.size() + talks.size() + footerViews.size();
    }

    /**
     * Counts every entry in talks, so a lone carousel entry also counts as having talks.
     */
    public boolean hasTalks() {
        return talks.size() > 0;
    }

    /**
     * Inner, not static, because the bind helpers read the adapter's talks list to inspect the
     * entry above this talk; bind must run before any helper, since they rely on the talk, author,
     * context and currentUserId it stores.
     */
    class TalkViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.talk_container) RelativeLayout talkContainer;
        @Bind(R.id.talk_separator) View talkSeparator;
        @Bind(R.id.drop_shadow) FrameLayout dropShadow;
        @Bind(R.id.topic_description_container) View userContainer;
        @Bind(R.id.profile_image) SimpleDraweeView profileImageView;
        @Bind(R.id.aura_animation) View auraAnimationView;
        @Bind(R.id.name) TextView nameView;

        @Bind(R.id.talk_image_container) FrameLayout talkImageContainer;
        @Bind(R.id.talk_image) SimpleDraweeView talkImageView;
        @Bind(R.id.talk_image_title) TextView talkImageTitle;
        @Bind(R.id.talk_image_play) ImageView talkImagePlay;
        @Bind(R.id.image_source_title) TextView talkImageSourceTitle;
        @Bind(R.id.talk_image_source_description) TextView talkImageSourceDescription;

        @Bind(R.id.text) TextView textView;

        @Bind(R.id.created_at) TextView createdAt;
        @Bind(R.id.menu) View menuView;

        @Bind(R.id.heart_view) TalkHeartView heartView;

        @Bind(R.id.reply_button) ImageView replyButton;

        @Bind(R.id.banned_container) RelativeLayout bannedContainer;
        @Bind(R.id.banned_talk) ImageView bannedTalkView;

        private Talk talk;
        /**
         * Copied from the adapter at creation; hides the reply button when true.
         */
        private boolean locked;
        private User author;
        private int currentUserId;
        private Context context;

        TalkViewHolder(View itemView, boolean locked) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.locked = locked;
        }

        /**
         * Banned talks show only the banned container; others show the full talk layout. Each path
         * sets both containers' visibility because a recycled holder may have shown the other
         * kind.
         */
        public void bind(Context context, Talk talk) {
            this.talk = talk;
            this.context = context;
            currentUserId = SessionManager.getInstance(context).getAppUserId();
            author = talk.getUser();
            if (talk.isBanned()) {
                bindBanned();
            } else {
                bindTalk();
            }
        }

        /**
         * Rotates three images by position % 3, with one set for the viewer's own talk and one for
         * others'; e.g. position 7 gives 1, the second image. In Java -1 % 3 is -1, so NO_POSITION
         * falls to the default, first image.
         */
        private int getBannedImageRes(int position) {
            int resId;
            if (author.getId() == currentUserId) {
                switch (position % 3) {
                    case 1:
                        resId = R.drawable.talk_banned_2;
                        break;
                    case 2:
                        resId = R.drawable.talk_banned_3;
                        break;
                    default:
                        resId = R.drawable.talk_banned_1;
                }
            } else {
                switch (position % 3) {
                    case 1:
                        resId = R.drawable.talk_banned_for_others_2;
                        break;
                    case 2:
                        resId = R.drawable.talk_banned_for_others_3;
                        break;
                    default:
                        resId = R.drawable.talk_banned_for_others_1;
                }
            }
            return resId;
        }

        private void bindBanned() {
            talkContainer.setVisibility(View.GONE);
            bannedContainer.setVisibility(View.VISIBLE);
            int res = getBannedImageRes(getAdapterPosition());
            bannedTalkView.setImageResource(res);
            // Replies get a separator, coloured as self when either this author or the author of
            // the row just above is the viewer.
            if (talk.hasParent()) {
                talkSeparator.setVisibility(View.VISIBLE);
                talkSeparator.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context, R.color.talk_separator));
                // Reads the entry just above this talk in talks; indexOf relies on Talk.equals and
                // returns the first match.
                Object previousObject = talks.get(talks.indexOf(talk) - 1);
                if (previousObject instanceof Talk) {
                    Talk parent = (Talk) previousObject;
                    if (author.getId() == currentUserId || parent.getUser().getId() == currentUserId) {
                        talkSeparator.setBackgroundColor(
                                android.support.v4.content.ContextCompat.getColor(context, R.color.talk_separator_self));
                    }
                } else if (previousObject instanceof TalkList){
                    talkSeparator.setVisibility(View.GONE);
                    bannedContainer.setBackground(
                            android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.talk_box_thread_top));
                }
            } else {
                applyThreadMargins();
                // Roots use the no-reply box when flagged or with fewer than five replies, else
                // the thread-top box; e.g. an unflagged root with 5 replies gets the thread top,
                // one with 4 the no-reply box.
                if (talk.isFlagged() || talk.getReplies().size() < 5 ) {
                    bannedContainer.setBackground(
                            android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.talk_box_noreply));
                } else {
                    bannedContainer.setBackground(
                            android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.talk_box_thread_top));
                }
            }
        }

        private void bindTalk() {
            bannedContainer.setVisibility(View.GONE);
            talkContainer.setVisibility(View.VISIBLE);

            // Other authors get a looping aura whose alpha is CountCurve's scale for their
            // viewerId, with null read as 0; the viewer's own rows hide and stop it. The view's
            // background must be an AnimationDrawable or the cast throws.
            if (author.getId() != currentUserId) {
                int viewerId = author.getViewerId() == null ? 0 : author.getViewerId();
                float scale = CountCurve.getScaleForCount(viewerId);
                auraAnimationView.setAlpha(scale);
                AnimationDrawable animationDrawable = (AnimationDrawable) auraAnimationView.getBackground();
                animationDrawable.start();
            } else {
                auraAnimationView.setAlpha(0.0f);
                AnimationDrawable animationDrawable = (AnimationDrawable) auraAnimationView.getBackground();
                animationDrawable.stop();
            }

            bindThreadLayout();

            // A null or empty name shows a placeholder string; an empty avatar URL is passed as a
            // null Uri rather than parsed.
            String name = TextUtils.isEmpty(author.getName())
                    ? context.getString(R.string.empty_user_name) : author.getName();
            nameView.setText(name);
            String avatarUrl = TextUtils.isEmpty(author.getFacePictureUrl())
                    ? null : author.getFacePictureUrl();
            Uri avatarUri = avatarUrl == null ? null : Uri.parse(avatarUrl);
            profileImageView.setImageURI(avatarUri);

            // Cleared on every bind because only the video and image branches below refill these
            // texts.
            talkImageSourceTitle.setText("");
            talkImageSourceDescription.setText("");

            textView.setText(talk.getText());

            Date now = new Date();
            Date createdAtTime = talk.getCreatedAt();
            // Relative time is computed from the device clock at bind time and does not change
            // until the row is rebound; getCreatedAt must not be null.
            createdAt.setText(TimeAgoFormatter.formatTimeAgo(context, now.getTime(), createdAtTime.getTime()));

            // The reply button shows only on unlocked topics and on rows carrying the top-level
            // mark, which the adding methods set on the last row of a thread.
            if (locked) {
                replyButton.setVisibility(View.GONE);
            } else if (talk.isTopLevel()) {
                replyButton.setVisibility(View.VISIBLE);
            } else {
                replyButton.setVisibility(View.GONE);
            }

            heartView.setLoveState(talk.isLiked(), talk.getLikeCount());

            Uri imageUri = null;
            PictureFrame pictureFrame = null;
            Topic topic = talk.getAttachedTopic();
            Video video = talk.getVideo();
            Link image = talk.getImage();

            // Priority topic, then video, then image, matching the click handler; a topic shows
            // its title, a video the play badge, and topic and image links may carry a
            // PictureFrame that crops the picture.
            if (topic != null) {
                talkImageContainer.setVisibility(View.VISIBLE);
                talkImagePlay.setVisibility(View.GONE);
                talkImageTitle.setVisibility(View.VISIBLE);
                talkImageTitle.setText(topic.getTitle());
                Link link = topic.getImage();
                if (link != null) {
                    imageUri = link.getUri();
                    pictureFrame = link.getPictureFrame();
                }
            } else if (video != null) {
                talkImageContainer.setVisibility(View.VISIBLE);
                talkImagePlay.setVisibility(View.VISIBLE);
                talkImageTitle.setVisibility(View.GONE);
                imageUri = Uri.parse(video.getThumbnailUrl());
                String source = video.getHost();
                if (source != null) {
                    talkImageSourceDescription.setText(source);
                    talkImageSourceDescription.setVisibility(View.VISIBLE);
                }

                String title = video.getShortTitle();
                if (title != null) {
                    talkImageSourceTitle.setText(title);
                    talkImageSourceTitle.setVisibility(View.VISIBLE);
                }
            } else if (image != null) {
                talkImageContainer.setVisibility(View.VISIBLE);
                talkImagePlay.setVisibility(View.GONE);
                talkImageTitle.setVisibility(View.GONE);
                imageUri = image.getUri();
                pictureFrame = image.getPictureFrame();
                String displayHost = image.getDisplayHost();
                if (displayHost != null) {
                    talkImageSourceDescription.setText(displayHost);
                    talkImageSourceDescription.setVisibility(View.VISIBLE);
                }
                String title = image.getShortTitle();
                if (title != null) {
                    talkImageSourceTitle.setText(title);
                    talkImageSourceTitle.setVisibility(View.VISIBLE);
                }
            } else {
                talkImageContainer.setVisibility(View.GONE);
                talkImageView.setImageURI((Uri) null);
            }

            // A crop frame routes the request through CropPostProcessor with the frame's x, y, w
            // and h; without one, or without a URI, the plain URI is loaded. Both controllers
            // autoplay animated images.
            if (pictureFrame != null && imageUri != null) {
                com.facebook.imagepipeline.request.ImageRequest request = com.facebook.imagepipeline.request.ImageRequestBuilder
                        .newBuilderWithSource(imageUri)
                        .setPostprocessor(new CropPostProcessor(pictureFrame.getX(), pictureFrame.getY(),
                                pictureFrame.getW(), pictureFrame.getH()))
                        .build();
                com.facebook.drawee.backends.pipeline.PipelineDraweeController controller = (com.facebook.drawee.backends.pipeline.PipelineDraweeController) com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setAutoPlayAnimations(true)
                        .build();
                talkImageView.setController(controller);
            } else {
                com.facebook.drawee.controller.AbstractDraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                        .setUri(imageUri)
                        .setAutoPlayAnimations(true)
                        .build();
                talkImageView.setController(controller);
            }

            // Must run after setOnClickListener, which makes a view clickable; here the heart is
            // made unclickable for the viewer's own talks.
            heartView.setClickable(currentUserId == talk.getUser().getId() ? false : true);
        }

        /**
         * Sets the row's box, then for replies a separator styled from the entry above, and for
         * roots outer margins instead. A reply right after a fold hides its separator.
         */
        private void bindThreadLayout() {
            talkContainer.setBackground(getBackgroundDrawable());
            if (talk.hasParent()) {
                Object previousObject = talks.get(talks.indexOf(talk) - 1);
                if (previousObject instanceof Talk) {
                    talkSeparator.setVisibility(View.VISIBLE);
                    talkSeparator.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context, R.color.talk_separator));
                    Talk parent = (Talk) previousObject;
                    if (author.getId() == currentUserId || parent.getUser().getId() == currentUserId) {
                        talkSeparator.setBackgroundColor(
                                android.support.v4.content.ContextCompat.getColor(context, R.color.talk_separator_self));
                    }
                } else if (previousObject instanceof TalkList) {
                    talkSeparator.setVisibility(View.GONE);
                }
            } else {
                applyThreadMargins();
            }
        }

        /**
         * Returns one of four box shapes, in self or others' variants: a root with no replies, or
         * flagged with five or more, is a standalone box; other roots are thread tops; a reply
         * with the top-level mark is a thread bottom; other replies are a thread top after a fold
         * and a thread middle otherwise. e.g. a flagged root with 7 replies gets the standalone
         * box. Returns null before the first bind.
         */
        public Drawable getBackgroundDrawable() {
            Drawable drawable = null;
            if (talk == null) return drawable;
            if (author.getId() == currentUserId) {
                if (talk.hasParent()) {
                    if (talk.isTopLevel()) {
                        drawable = android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.talk_box_thread_bottom_self);
                    } else {
                        Object currentObject = talks.get(talks.indexOf(talk) - 1);
                        if (currentObject instanceof TalkList) {
                            drawable = android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.talk_box_thread_top_self);
                        } else {
                            drawable = android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.talk_box_thread_middle_self);
                        }
                    }
                } else {
                    if (talk.getReplies().size() == 0 || (talk.isFlagged() && talk.getReplies().size() >= 5)) {
                        drawable = android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.talk_box_noreply_self);
                    } else {
                        drawable = android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.talk_box_thread_top_self);
                    }
                }
            } else {
                if (talk.hasParent()) {
                    if (talk.isTopLevel()) {
                        drawable = android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.talk_box_thread_bottom);
                    } else {
                        Object currentObject = talks.get(talks.indexOf(talk) - 1);
                        if (currentObject instanceof TalkList) {
                            drawable = android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.talk_box_thread_top);
                        } else {
                            drawable = android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.talk_box_thread_middle);
                        }
                    }
                } else {
                    if (talk.getReplies().size() == 0 || (talk.isFlagged() && talk.getReplies().size() >= 5)) {
                        drawable = android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.talk_box_noreply);
                    } else {
                        drawable = android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.talk_box_thread_top);
                    }
                }
            }

            return drawable;
        }

        /**
         * Sets 8dp margins left, top and right (8 × density, so 24 px at density 3.0), and the
         * bottom one only when the root has no replies. New MarginLayoutParams are copied from the
         * current params before setting.
         */
        private void applyThreadMargins() {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int topMargin = (int) (8 * metrics.density);
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(itemView.getLayoutParams());

            params.setMargins(topMargin, topMargin, topMargin,
                    talk.getReplies().size() == 0 ? topMargin : 0);
            itemView.setLayoutParams(params);
        }
    }

    /**
     * Null data removes the carousel row; otherwise a row is inserted only if none is shown. An
     * existing row is not notified, so changed topics appear on its next bind.
     */
    private void refreshCarousel() {
        if (carouselTopics == null) {
            removeCarousel();
        } else if (!carouselShown) {
            insertCarousel();
        }
    }

    /**
     * Under 3 entries the carousel is appended. Otherwise it goes before the fourth root talk,
     * that is after three whole threads; e.g. roots at indices 0, 2, 3 and 4 put it at index 4.
     * With fewer than four roots the scan reaches index talks.size(), which reports VIEW_FOOTER,
     * so it is appended.
     */
    private void insertCarousel() {
        int count = 0;
        if (talks.size() < 3) {
            talks.add(carouselTopics);
            notifyItemInserted(headerViews.size() + talks.size() - 1);
        } else {
            for (int i = 0; i < talks.size() + 1; i++) {
                int type = getItemViewType(headerViews.size() + i);
                if (type == VIEW_FOOTER) {
                    talks.add(i, carouselTopics);
                    notifyItemInserted(headerViews.size() + i);
                    break;
                }
                if (type == VIEW_TALK) count++;
                if (count > 3 && type == VIEW_TALK) {
                    talks.add(i, carouselTopics);
                    notifyItemInserted(headerViews.size() + i);
                    break;
                }
            }
        }

        // Set after insertion so refreshCarousel does not insert a second entry.
        carouselShown = true;
    }

    /**
     * Removes the first carousel entry found; carouselShown is cleared only if one was actually
     * removed.
     */
    private void removeCarousel() {
        for (int i = 0; i < talks.size(); i++) {
            int type = getItemViewType(headerViews.size() + i);
            if (type == VIEW_CAROUSEL) {
                talks.remove(i);
                notifyItemRemoved(headerViews.size() + i);
                carouselShown = false;
                break;
            }
        }
    }

    /**
     * Swaps the fold row for its hidden talks in place. addTalks always puts a fold directly after
     * its thread root, whose flag is cleared and row rebound so its box changes. e.g. one header
     * and a fold at position 5: talks index 4, the root at position 4 is rebound, the fold
     * removed, and 3 hidden talks inserted at positions 5 to 7.
     */
    private void expandFold(int position) {
        int foldPosition = position - headerViews.size();
        TalkList talkList = (TalkList) talks.get(foldPosition);
        Talk previousTalk = (Talk) talks.get(foldPosition - 1);
        previousTalk.setFlagged(false);
        notifyItemRangeChanged(position - 1, 1);
        talks.remove(foldPosition);
        notifyItemRangeRemoved(position, 1);
        int talkListSize = talkList.size();
        for (int i = 0; i < talkListSize; i++) {
            talks.add(foldPosition + i, talkList.getTalk(i));
        }
        notifyItemRangeInserted(position, talkListSize);
    }

    /**
     * Only stores the id; the blink happens when that talk's row is next bound.
     */
    public void setHighlightedId(int highlightedId) {
        this.highlightedId = highlightedId;
    }

    /**
     * Appends threads in one range insert. Blocked roots drop their whole thread and blocked
     * replies are skipped. Each thread becomes root, an optional fold, then its visible replies,
     * and the thread's last entry gets the top-level mark.
     */
    public void addTalks(List<Talk> talks) {
        ArrayList<Integer> blockedIdList = BlockedIdStore.getBlockedCommentIds(context);
        TalkList foldList;
        List<Object> flatTalks = new ArrayList<>();

        int itemInserted = 0;
        for (Talk talk : talks) {
            if (blockedIdList.contains(talk.getId())) {
                continue;
            }

            foldList = new TalkList();
            int size = talk.getReplies().size();
            itemInserted += size >= 6 ? 5 : size;
            // Threads with six or more replies are flagged; getBackgroundDrawable and bindBanned
            // read the flag, and expandFold clears it.
            talk.setFlagged(size >= 6);
            flatTalks.add(talk);
            List<Talk> replies = talk.getReplies();
            int replyCount = replies.size();
            // Ensures the fold is emitted at most once, just before the first reply that stays
            // visible.
            boolean shouldAddFoldItem = true;

            for (int i = 0; i < replyCount; i++) {
                Talk reply = replies.get(i);
                if (blockedIdList.contains(reply.getId())) {
                    continue;
                }

                // Threads with more than 5 items (including top level item)
                // get truncated
                if (replies.size() > 4) {
                    // The first size - 3 replies are folded and the last three shown; e.g. 7
                    // replies put indices 0 to 3 in the fold and 4 to 6 after it.
                    if (i < replies.size() - 3) {
                        foldList.addTalk(reply);
                    } else {
                        // An empty fold, for instance when every early reply is blocked, is not
                        // emitted.
                        if (!foldList.isEmpty() && shouldAddFoldItem) {
                            flatTalks.add(foldList);
                            shouldAddFoldItem = false;
                        }
                        flatTalks.add(reply);
                    }
                } else {
                    if (!foldList.isEmpty() && shouldAddFoldItem) {
                        flatTalks.add(foldList);
                        shouldAddFoldItem = false;
                    }
                    flatTalks.add(reply);
                }
            }

            // The last entry is never a fold, since a fold is only added right before a reply, so
            // the cast holds; with no visible replies it is the root itself.
            Talk topTalk = (Talk) flatTalks.get(flatTalks.size() - 1);
            topTalk.setTopLevel(true);
        }

        // positionStart is taken before addAll so the notification covers exactly the new entries.
        int positionStart = headerViews.size() + this.talks.size();
        this.talks.addAll(flatTalks);
        notifyItemRangeInserted(positionStart, flatTalks.size());
    }

    /**
     * Like addTalks for one thread but without folding or flagging: the root and each unblocked
     * reply are appended and the last one marked top level. A blocked root adds nothing.
     */
    public void appendThread(Talk talk) {
        ArrayList<Integer> blockedIdList = BlockedIdStore.getBlockedCommentIds(context);
        if (!blockedIdList.contains(talk.getId())) {
            List<Talk> flatTalks = new ArrayList<>();
            flatTalks.add(talk);
            for (Talk reply : talk.getReplies()) {
                if (!blockedIdList.contains(reply.getId())) {
                    flatTalks.add(reply);
                }
            }
            Talk topTalk = flatTalks.get(flatTalks.size() - 1);
            topTalk.setTopLevel(true);
            int positionStart = talks.size() + headerViews.size();
            talks.addAll(flatTalks);
            notifyItemRangeInserted(positionStart, flatTalks.size());
        }
    }

    /**
     * The new reply becomes the last row of its thread. Without a parent it is inserted at the top
     * of talks as its own thread; a parent missing from talks means nothing happens, not even
     * parent.addReply.
     */
    public void addReply(Talk reply) {
        reply.setTopLevel(true);
        Talk parent = reply.getParent();
        if (parent == null) {
            talks.add(0, reply);
            notifyItemInserted(headerViews.size());
            return;
        }

        int pos = talks.indexOf(parent);
        if (pos == -1) {
            return;
        } else {
            int size = talks.size();
            int i = pos + 1;
            // Walks past the parent's replies and folds; the next root or a carousel entry ends
            // the thread. e.g. parent at 2, replies at 3 and 4, next root at 5: i stops at 5.
            for (; i < size; i++) {
                Object object = talks.get(i);
                if (object instanceof Talk && ((Talk) object).hasParent()) {
                    continue;
                } else if (object instanceof TalkList) {
                    continue;
                } else {
                    break;
                }
            }
            // The reply joins the parent's list, which root boxes and margins read. i - 1 is at
            // least the parent's index, so a parent with no visible replies loses the top-level
            // mark itself; that row is rebound so its type and box update.
            parent.addReply(reply);
            Talk prev = (Talk) talks.get(i - 1);
            prev.setTopLevel(false);
            notifyItemChanged(headerViews.size() + i - 1);
            talks.add(i, reply);
            notifyItemInserted(headerViews.size() + i);
        }
    }

    /**
     * Removing a root removes its whole block, root, replies and folds, in one range; removing a
     * reply also drops it from the parent's replies and hands its top-level mark to the row above
     * if that row is a Talk without one. Talks absent from the list are ignored.
     */
    public void removeTalk(Talk talk) {
        int pos = talks.indexOf(talk);
        if (pos == -1) {
            return;
        }
        Talk parent = talk.getParent();
        if (parent == null) {
            int size = talks.size();
            int i = pos + 1;
            for (; i < size; i++) {
                Object object = talks.get(i);
                if (object instanceof Talk && ((Talk) object).hasParent()) {
                    continue;
                } else if (object instanceof TalkList) {
                    continue;
                } else {
                    break;
                }
            }
            // e.g. root at 3, its thread through 5, next root at 6: deleted = 3, and indices 5, 4,
            // 3 are removed from the back so earlier indices stay valid.
            int deleted = i - pos;
            for (int j = i - 1; j >= pos; j--) {
                talks.remove(j);
            }
            notifyItemRangeRemoved(headerViews.size() + pos, deleted);
        } else {
            // Uses the parent entry stored in talks, located through indexOf and equals, rather
            // than the reply's own parent reference.
            Talk p = (Talk) talks.get(talks.indexOf(parent));
            p.getReplies().remove(talk);
            if (talk.isTopLevel() && pos > 0) {
                Object prevObject = talks.get(pos - 1);
                if (prevObject instanceof Talk) {
                    Talk prevTalk = (Talk) prevObject;
                    if (!prevTalk.isTopLevel()) {
                        prevTalk.setTopLevel(true);
                        notifyItemChanged(headerViews.size() + pos - 1);
                    }
                }
            }
            talks.remove(pos);
            notifyItemRemoved(headerViews.size() + pos);
        }

        // An emptied list calls clear, which also removes every footer view and resets
        // carouselShown.
        if (talks.size() == 0) {
            clear();
        }
    }

    /**
     * Appended after existing headers; every talk and footer position shifts by one.
     */
    public void addHeaderView(View view) {
        headerViews.add(view);
        notifyItemInserted(headerViews.size() - 1);
    }

    public void addFooterView(View view) {
        footerViews.add(view);
        // headers + talks + footers - 1 is the new last position, after talks and earlier footers.
        notifyItemInserted(headerViews.size() + talks.size() + footerViews.size() - 1);
    }

    public void removeFooterViews() {
        // count is read before clearing so the removed range covers every footer position.
        int count = footerViews.size();
        footerViews.clear();
        notifyItemRangeRemoved(headerViews.size() + talks.size(), count);
    }

    /**
     * Valid only for positions inside the talks range: header positions give negative indices and
     * footer positions run past the end.
     */
    public Object getItem(int position) {
        return talks.get(position - headerViews.size());
    }

    /**
     * The FrameLayout is the item view itself; header or footer views are placed into it at bind.
     */
    private static class FrameViewHolder extends RecyclerView.ViewHolder {
        private final FrameLayout frameLayout;

        public FrameViewHolder(View itemView) {
            super(itemView);
            this.frameLayout = (FrameLayout) itemView;
        }
    }

    /**
     * Drops talks and footers in one range after the headers; headers stay, and carouselTopics is
     * kept, so a later setCarouselPictures can insert the carousel again.
     */
    public void clear() {
        int count = talks.size() + footerViews.size();
        carouselShown = false;
        talks.clear();
        footerViews.clear();
        notifyItemRangeRemoved(headerViews.size(), count);
    }

    /**
     * Returns the adapter position of the talk with this id, or null if none. A match inside a
     * fold expands it first and returns i + j, where j is the talk's index in the fold; e.g. a
     * fold at 6 holding the id at index 2 expands and returns 8.
     */
    public Integer findPositionOfTalk(int talkId) {
        Integer position = null;
        for (int i = 0; i < getItemCount(); i++) {
            int viewType = getItemViewType(i);
            if (viewType == VIEW_REPLY || viewType == VIEW_TALK || viewType == VIEW_TALK_REPLY_LAST) {
                Talk talk = (Talk) getItem(i);
                if (talk.getId() == talkId) {
                    position = i;
                    break;
                }
            } else if (viewType == VIEW_TALK_FOLD) {
                TalkList talkList = (TalkList) getItem(i);
                int j = 0;
                for (Talk talk: talkList.getTalks()) {
                    if (talk.getId() == talkId) {
                        expandFold(i);
                        return i + j;
                    }
                    j++;
                }
            }
        }
        return position;
    }

    /**
     * Sets the new viewerId on each Talk entry by this user and rebinds those rows so the aura
     * alpha follows; talks still inside a fold are not visited.
     */
    public void updateUserStatus(int userId, int viewerId) {
        int offset = headerViews.size();
        int position = 0;
        for (Object object : talks) {
            if (object instanceof Talk) {
                User user = ((Talk) object).getUser();
                if (user.getId() == userId) {
                    user.setViewerId(viewerId);
                    notifyItemChanged(offset + position);
                }
            }
            position++;
        }
    }

    /**
     * Runs alpha through 0, 1, 0, 1, 0 over 3000 ms, four 750 ms legs that leave the view fully
     * transparent.
     */
    private void blink(View viewToBlink) {
        ObjectAnimator animation = ObjectAnimator.ofFloat(viewToBlink, "alpha",
                0.0f, 1.0f, 0.0f, 1.0f, 0.0f);
        animation.setDuration(3000);
        animation.start();
    }

    /**
     * Must not be null. An empty list nulls carouselTopics, which removes the carousel row;
     * otherwise the topics are stored, a FeedState created if needed, and the row inserted if not
     * yet shown.
     */
    public void setCarouselPictures(List<Topic> carouselPictures) {
        if (carouselPictures.isEmpty()) {
            carouselTopics = null;
        } else {
            if (carouselTopics == null) {
                carouselTopics = new FeedState();
            }
            carouselTopics.setTopics(carouselPictures);
        }
        refreshCarousel();
    }

    /**
     * Stores the ad and its insertion index in totalCount without notifying; bindTopicScroll
     * inserts the ad at that index when the carousel row is next bound.
     */
    public void setCarouselTopic(int position, Ad ad) {
        if (carouselTopics == null) {
            carouselTopics = new FeedState();
        }
        carouselTopics.setAd(ad);
        carouselTopics.setTotalCount(position);
    }

    /**
     * Inner so bindFoldCount can use the adapter's context for the formatted count text.
     */
    class FoldTalkViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.fold_text) TextView foldTextView;

        FoldTalkViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindFoldCount(int foldCount) {
            foldTextView.setText(context.getString(R.string.talk_folding_text, foldCount));
        }
    }

    /**
     * Keeps one TopicHorizontalLayoutAdapter for its lifetime, forwarding its topic and ad taps to
     * the outer hooks.
     */
    class CarouselTopicsViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.carousel_list) RecyclerView carouselList;
        private TopicHorizontalLayoutAdapter topicAdapter;
        private RecyclerView.OnScrollListener adScrollListener;

        public CarouselTopicsViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            topicAdapter = new TopicHorizontalLayoutAdapter(context, topicId) {
                @Override
                protected void onTopicClick(Topic topic) {
                    onCarouselPictureSelected(topic);
                }

                @Override
                protected void onAdClick(Ad ad) {
                    onTopicSelected(ad);
                }
            };
            carouselList.setAdapter(topicAdapter);
        }

        /**
         * Rebuilds the inner list on every bind: clear, add topics, then insert the ad if one was
         * set.
         */
        public void bind(FeedState feedState) {
            topicAdapter.clear();
            topicAdapter.addTopics(feedState.getTopics());
            if (feedState.getAd() != null) {
                bindTopicScroll(feedState.getTotalCount(), feedState.getAd());
            }
        }

        /**
         * Removes any earlier scroll listener before adding a new one, so repeated binds do not
         * stack listeners; each scroll passes the layout manager's width and the ad to
         * markAdViewed.
         */
        private void bindTopicScroll(int position, final Ad ad) {
            topicAdapter.insertAd(position, ad);
            if (adScrollListener != null) {
                carouselList.removeOnScrollListener(adScrollListener);
            }
            adScrollListener =
                    new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            int width = carouselList.getLayoutManager().getWidth();
                            topicAdapter.markAdViewed(width, ad);
                        }
                    };
            carouselList.addOnScrollListener(adScrollListener);
        }
    }
}
