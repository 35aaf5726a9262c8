/*
 * Feeds a RecyclerView with the comment thread of one video; adapter positions run through header
 * views, then the items list, then footer views. items mixes top talks, their replies, fold
 * entries that hide the earlier replies of long threads, and Ad entries for a more row. addTalks
 * and addTalk append threads, and insertReply, removeTalk and expandFold edit them in place, each
 * ending in a notify call so rows are rebound. Talk rows read items to inspect the entry above
 * them and pick box shape and separator, while taps are routed to protected hook methods.
 */
package me.evdezo.android.ui.wowow;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.evdezo.android.R;
import me.evdezo.android.data.model.Ad;
import me.evdezo.android.data.model.Link;
import me.evdezo.android.data.model.Topic;
import me.evdezo.android.data.model.User;
import me.evdezo.android.data.model.Video;
import me.evdezo.android.data.model.VideoTalk;
import me.evdezo.android.data.model.VideoTalkList;
import me.evdezo.android.data.model.cache.SessionManager;
import me.evdezo.android.data.model.json.PictureFrame;
import me.evdezo.android.ui.view.TalkHeartView;
import me.evdezo.android.utils.AnalyticsTracker;
import me.evdezo.android.utils.BlockedIdStore;
import me.evdezo.android.utils.CountCurve;
import me.evdezo.android.utils.CropPostProcessor;
import me.evdezo.android.utils.TimeAgoFormatter;

public class VideoTalkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row view types returned by getItemViewType. TALK, REPLY and REPLY_END share TalkViewHolder
     * with different layouts, AD rows wrap header views and DUMMY rows wrap footer views.
     */
    private static final int TYPE_TALK = 1;
    private static final int TYPE_REPLY = 2;
    private static final int TYPE_FOLD = 3;
    private static final int TYPE_REPLY_END = 4;
    private static final int TYPE_AD = 5;
    private static final int TYPE_DUMMY = 6;
    private static final int TYPE_MORE = 7;

    /**
     * Header and footer views are placed around items by position arithmetic alone; binding moves
     * each view into the frame of the row that shows it.
     */
    private final List<View> footerViews = new ArrayList<>();
    private final List<View> headerViews = new ArrayList<>();
    private final LayoutInflater inflater;
    private final int videoId;
    /**
     * Hierarchy templates built once. onBindViewHolder builds a fresh hierarchy from one of them
     * for each attachment row: the overlay template for attached topics, the plain one for images
     * and videos.
     */
    private final com.facebook.drawee.generic.GenericDraweeHierarchyBuilder plainHierarchyBuilder;
    private final com.facebook.drawee.generic.GenericDraweeHierarchyBuilder overlayHierarchyBuilder;
    private final Context context;

    /**
     * Holds VideoTalk, VideoTalkList (fold) and Ad entries in display order; index 0 sits at
     * adapter position headerViews.size().
     */
    private List<Object> items = new ArrayList<>();
    /**
     * View shown inside the TYPE_MORE row; removeMoreItem resets it to null.
     */
    private View footerView;
    private boolean hideReply;
    /**
     * Id of the talk whose drop shadow flashes at its next bind; it is reset to 0 once used.
     */
    private int highlightedId;

    public VideoTalkAdapter(Context context, int videoId, boolean hideReply) {
        this.context = context;
        this.videoId = videoId;
        this.hideReply = hideReply;
        inflater = LayoutInflater.from(context);
        Resources res = context.getResources();
        // Both builders round corners with the same topic_radius dimension, so attachments with
        // and without the overlay share one shape.
        float radius = res.getDimension(R.dimen.topic_radius);

        overlayHierarchyBuilder = new com.facebook.drawee.generic.GenericDraweeHierarchyBuilder(res)
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setRoundingParams(com.facebook.drawee.generic.RoundingParams.fromCornersRadius(radius))
                .setOverlay(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.topic_overlay_round));
        plainHierarchyBuilder = new com.facebook.drawee.generic.GenericDraweeHierarchyBuilder(res)
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setRoundingParams(com.facebook.drawee.generic.RoundingParams.fromCornersRadius(radius));
    }

    /**
     * Reports a tap on a talk author to analytics with the user's id and viewer id.
     */
    protected void reportUserAction(User user) {
        AnalyticsTracker.getInstance().trackUserTapped(user.getId(), user.getViewerId());
    }

    /**
     * Tap hooks: they are protected and do nothing here, so a subclass supplies the behaviour. The
     * adapter only works out which talk or object a tap belongs to.
     */
    protected void onMenuClick(View v, VideoTalk talk) {}

    protected void onMentionClick(String url, VideoTalk talk) {}

    protected void onPhotoClick(Topic attachedTopic) {}

    protected void onLinkClick(String url) {}

    protected void onBannedClick(boolean dialogIsForSelf, VideoTalk talk) {}

    /**
     * Called after toggleLike, so the like count and liked state sent to analytics are already the
     * new values.
     */
    protected void onHeartChanged(VideoTalk talk) {
        AnalyticsTracker.getInstance().trackHeartedComment(videoId, talk.getId(), talk
                .getUser().getId(), talk.getLikeCount(), talk.isLiked());
    }

    protected void onReplyClick(VideoTalk talk) {}

    protected void onMoreClick(Ad ad) {}

    /**
     * Receives the parsed seconds of a talk's time stamp; it does nothing here.
     */
    protected void onVideoTimeClick(int videoSeconds, int videoId) {

    }

    /**
     * Creates a holder for each view type and attaches its click listeners once. Each listener
     * reads the holder's adapter position at tap time, so a recycled holder acts on whatever item
     * it is bound to now.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result;
        // All three talk types use TalkViewHolder and differ only in the inflated layout: the talk
        // layout for TALK, the reply layout for REPLY and the reply-end layout for REPLY_END.
        if (viewType == TYPE_TALK || viewType == TYPE_REPLY || viewType == TYPE_REPLY_END) {
            int res;
            if (viewType == TYPE_TALK) {
                res = R.layout.list_item_talk_wowow;
            } else if (viewType == TYPE_REPLY) {
                res = R.layout.list_item_talk_reply_wowow;
            } else {
                res = R.layout.list_item_talk_reply_end_wowow;
            }
            View view = inflater.inflate(res, parent, false);
            final TalkViewHolder talkHolder = new TalkViewHolder(view, hideReply);
            talkHolder.userContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs the tap with the video, talk and author ids, then passes the author to
                    // reportUserAction.
                    VideoTalk talk = (VideoTalk) getItem(talkHolder.getAdapterPosition());
                    AnalyticsTracker.getInstance().trackCommentAuthorTapped(videoId, talk.getId(),
                            talk.getUser().getId());
                    reportUserAction(talk.getUser());
                }
            });
            talkHolder.menuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoTalk talk = (VideoTalk) getItem(talkHolder.getAdapterPosition());
                    onMenuClick(v, talk);
                }
            });
            talkHolder.heartView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoTalk talk = (VideoTalk) getItem(talkHolder.getAdapterPosition());
                    // The model is toggled before the heart animates, so setLovedWithAnimation and
                    // onHeartChanged both see the new liked state.
                    talk.toggleLike();
                    talkHolder.heartView.setLovedWithAnimation(talk.isLiked());
                    onHeartChanged(talk);
                }
            });
            talkHolder.replyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoTalk talk = (VideoTalk) getItem(talkHolder.getAdapterPosition());
                    // A reply to a reply is redirected to the thread's top talk, so every reply
                    // hangs directly under a top-level talk.
                    if (talk.getParent() != null) {
                        talk = talk.getParent();
                    }
                    AnalyticsTracker.getInstance().trackPostReplyTapped(videoId, talk.getId());
                    onReplyClick(talk);
                }
            });
            talkHolder.talkImageContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoTalk talk = (VideoTalk) getItem(talkHolder.getAdapterPosition());
                    Topic topic = talk.getAttachedTopic();
                    Video video = talk.getVideo();
                    Link image = talk.getImage();
                    // Checks attachments in the same order showTalkState displays them: attached
                    // topic, then video, then image. Only the first one present is logged and
                    // handed on.
                    if (topic != null) {
                        AnalyticsTracker.getInstance().trackCommentAttachmentTapped(videoId,
                                talk.getId(), talk.getUser().getId(), topic.getId());
                        onPhotoClick(topic);
                    } else if (video != null) {
                        AnalyticsTracker.getInstance().trackCommentVideoTapped(videoId,
                                talk.getId(), talk.getUser().getId(), video.getId());
                        // Video taps reach onLinkClick with the video's id; image taps reach
                        // onMentionClick with the image URL and the talk.
                        onLinkClick(video.getId());
                    } else if (image != null) {
                        AnalyticsTracker.getInstance().trackCommentImageTapped(videoId,
                                talk.getId(), talk.getUser().getId(), image.getUrl());
                        onMentionClick(image.getUrl(), talk);
                    }
                }
            });
            talkHolder.bannedContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoTalk talk = (VideoTalk) getItem(talkHolder.getAdapterPosition());
                    User user = talk.getUser();
                    // Tells the hook whether the banned talk was written by the signed-in user.
                    int currentUserId = SessionManager.getInstance(context).getAppUserId();
                    onBannedClick(user.getId() == currentUserId, talk);
                }
            });
            // linkButton comes from findViewById and is null when the inflated layout has no
            // link_button view, so the listener is attached only when it exists.
            if (talkHolder.linkButton != null) {
                talkHolder.linkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoTalk talk = (VideoTalk) getItem(talkHolder.getAdapterPosition());

                        // Fires only when the talk carries a seconds string. Integer.parseInt
                        // throws NumberFormatException if that string is not a whole number.
                        if (!TextUtils.isEmpty(talk.getVideoSeconds())) {
                            onVideoTimeClick(Integer.parseInt(talk.getVideoSeconds()),
                                    talk.getId());
                        }
                    }
                });
            }
            result = talkHolder;
        } else if (viewType == TYPE_FOLD) {
            View view = inflater.inflate(R.layout.list_item_fold_talk_wowow, parent, false);
            final FoldTalkViewHolder foldHolder = new FoldTalkViewHolder(view);
            // Tapping a fold replaces it with the replies it hides. NO_POSITION means the holder
            // is no longer backed by an item, for example while it is being removed, so such a tap
            // is ignored.
            foldHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = foldHolder.getAdapterPosition();
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        expandFold(adapterPosition);
                    }
                }
            });
            result = foldHolder;
        } else if (viewType == TYPE_MORE) {
            // The more row is a bare full-width FrameLayout that receives footerView when bound.
            FrameLayout view = new FrameLayout(parent.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            final TalkMoreViewHolder moreHolder = new TalkMoreViewHolder(view);
            moreHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = moreHolder.getAdapterPosition();
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        Ad ad = (Ad) getItem(adapterPosition);
                        onMoreClick(ad);
                    }
                }
            });
            result = moreHolder;
        } else {
            // AD and DUMMY rows, and any other type, get an empty FrameLayout that
            // onBindViewHolder fills with a header or footer view.
            FrameLayout view = new FrameLayout(parent.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            result = new FrameViewHolder(view);
        }
        return result;
    }

    /**
     * Dispatches on the holder's view type, which getItemViewType derived from this same position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemViewType = holder.getItemViewType();
        if (itemViewType == TYPE_TALK || itemViewType == TYPE_REPLY || itemViewType == TYPE_REPLY_END) {
            TalkViewHolder talkViewHolder = (TalkViewHolder) holder;
            final VideoTalk talk = (VideoTalk) getItem(position);
            talkViewHolder.bindTalk(context, talk);
            // A new hierarchy is built from the matching template on every bind. Rows without an
            // attachment keep their current hierarchy, while showTalkState hides their image
            // container.
            if (talk.getAttachedTopic() != null) {
                com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy = overlayHierarchyBuilder.build();
                talkViewHolder.talkImageView.setHierarchy(hierarchy);
            } else if (talk.getImage() != null || talk.getVideo() != null) {
                com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy = plainHierarchyBuilder.build();
                talkViewHolder.talkImageView.setHierarchy(hierarchy);
            }

            // The talk flashes only once: clearing highlightedId stops later rebinds of the same
            // talk from flashing again.
            if (talk.getId() == highlightedId) {
                flashView(talkViewHolder.dropShadow);
                highlightedId = 0;
            }
        } else if (itemViewType == TYPE_FOLD) {
            FoldTalkViewHolder foldViewHolder = (FoldTalkViewHolder) holder;
            VideoTalkList talks = (VideoTalkList) getItem(position);
            // Shows how many replies the fold hides.
            foldViewHolder.setFoldCount(talks.size());
        } else if (itemViewType == TYPE_MORE) {
            TalkMoreViewHolder moreHolder = (TalkMoreViewHolder) holder;
            // A View can have only one parent, so footerView is detached from any earlier holder
            // before it is added here; without that, addView throws IllegalStateException.
            if (footerView != null) {
                ViewGroup parent = (ViewGroup) footerView.getParent();
                if (parent != null) {
                    parent.removeView(footerView);
                }
                moreHolder.container.removeAllViews();
                moreHolder.container.addView(footerView);
            }
        } else if (itemViewType == TYPE_AD || itemViewType == TYPE_DUMMY) {
            FrameViewHolder frameHolder = (FrameViewHolder) holder;
            View view;
            if (itemViewType == TYPE_AD) {
                // Header rows come first, so the position is the header index itself.
                view = headerViews.get(position);
            } else {
                // The footer index is the position minus headers and items. For example, with 2
                // headers and 10 items, position 13 gives footer 1. The frame's old content is
                // cleared before the new view is added.
                view = footerViews.get(position - headerViews.size() - items.size());
                frameHolder.frameLayout.removeAllViewsInLayout();
            }

            // Detaches the view from the frame that held it before, since an earlier or recycled
            // holder may still contain it.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            frameHolder.frameLayout.addView(view);
        }
    }

    /**
     * Maps a position to a type by range: below headerViews.size() is AD, at or beyond headers
     * plus items is DUMMY, and in between the item's class decides. A VideoTalk with no parent is
     * TALK. A reply is REPLY unless it carries the top-level flag, which the add methods set on
     * the last row of a thread; then it is REPLY_END.
     */
    @Override
    public int getItemViewType(int position) {
        int res;
        if (position < headerViews.size()) {
            res = TYPE_AD;
        } else if (position >= headerViews.size() + items.size()) {
            res = TYPE_DUMMY;
        } else {
            Object item = getItem(position);
            if (item instanceof VideoTalk) {
                VideoTalk talk = (VideoTalk) item;
                if (!talk.hasParent()) {
                    res = TYPE_TALK;
                } else if (!talk.isTopLevel()) {
                    res = TYPE_REPLY;
                } else {
                    res = TYPE_REPLY_END;
                }
            } else if (item instanceof VideoTalkList) {
                res = TYPE_FOLD;
            } else if (item instanceof Ad) {
                res = TYPE_MORE;
            } else {
                // Any other object within the items range falls back to DUMMY.
                res = TYPE_DUMMY;
            }
        }

        return res;
    }

    @Override
    public int getItemCount() {
        // Counts headers, items and footers; the fold and more rows are entries of items, so they
        // are already counted.
        return headerViews.size() + items.size() + footerViews.size();
    }

    /**
     * True only when items holds something; header and footer views are not counted.
     */
    public boolean hasItems() {
        return items.size() > 0;
    }

    public void setHighlightedId(int highlightedId) {
        this.highlightedId = highlightedId;
    }

    /**
     * Appends one thread with every non-blocked reply shown and nothing folded; nothing is added
     * if the talk itself is blocked. The last row gets the top-level flag, and that row is the
     * talk itself when no reply remains. Example: with 2 headers, 5 items and a talk with 2
     * visible replies, 3 rows are inserted starting at position 7.
     */
    public void addTalk(VideoTalk talk) {
        ArrayList<Integer> blockedIds = BlockedIdStore.getBlockedCommentIds(context);
        if (!blockedIds.contains(talk.getId())) {
            List<VideoTalk> talks = new ArrayList<>();
            talks.add(talk);
            for (VideoTalk reply : talk.getReplies()) {
                if (!blockedIds.contains(reply.getId())) {
                    talks.add(reply);
                }
            }
            VideoTalk lastReply = talks.get(talks.size() - 1);
            lastReply.setTopLevel(true);
            // Insertion starts after the current items, ahead of any footer views.
            int position = headerViews.size() + items.size();
            items.addAll(talks);
            notifyItemRangeInserted(position, talks.size());
        }
    }

    /**
     * Appends several threads and folds the long ones. A blocked talk is skipped with its whole
     * thread, and blocked replies are dropped. Each thread's last row is flagged top-level, and
     * the whole batch is announced in one range insert.
     */
    public void addTalks(List<VideoTalk> talks) {
        ArrayList<Integer> blockedIds = BlockedIdStore.getBlockedCommentIds(context);

        List<Object> newItems = new ArrayList<>();
        int repliesSize = 0;
        for (VideoTalk talk : talks) {
            if (!blockedIds.contains(talk.getId())) {
                VideoTalkList talkList = new VideoTalkList();
                boolean firstReply = true;
                repliesSize += talk.getReplies().size() >= 6 ? 5 : talk.getReplies().size();
                // A talk with six or more replies is flagged. getBackgroundDrawable reads the flag
                // to draw the talk as a closed box above its fold.
                talk.setFlagged(talk.getReplies().size() >= 6);
                newItems.add(talk);
                List<VideoTalk> childTalks = talk.getReplies();
                // Example with 7 replies: indices 0 to 3 satisfy i < 4 and go into talkList, while
                // 4, 5 and 6 are shown. With 5 replies, indices 0 and 1 are folded, but the talk
                // is not flagged. Threads of 4 or fewer replies are shown in full.
                for (int i = 0; i < childTalks.size(); i++) {
                    VideoTalk child = childTalks.get(i);
                    if (!blockedIds.contains(child.getId())) {
                        // In long threads all but the last three replies go into a fold item
                        if (childTalks.size() > 4 && i < childTalks.size() - 3) {
                            talkList.addTalk(child);
                        } else {
                            // The fold is added once, just before the first shown reply, so it
                            // sits directly below its parent talk; expandFold relies on that
                            // position.
                            if (!talkList.isEmpty() && firstReply) {
                                newItems.add(talkList);
                                firstReply = false;
                            }
                            newItems.add(child);
                        }
                    }
                }
                // A fold is always followed by a shown reply, so the last entry added is the talk
                // or a reply and the cast holds; that row becomes the thread's end.
                VideoTalk lastItem = (VideoTalk) newItems.get(newItems.size() - 1);
                lastItem.setTopLevel(true);
            }
        }

        int position = headerViews.size() + items.size();
        items.addAll(newItems);
        notifyItemRangeInserted(position, newItems.size());
    }

    /**
     * Replaces the fold at this adapter position with the talks it holds, in order. Example with 1
     * header and a fold of 4 at position 6: item index 5 is removed, and its talks land at indices
     * 5 to 8, announced as positions 6 to 9.
     */
    private void expandFold(int adapterPosition) {
        int itemAdapterPosition = adapterPosition - headerViews.size();
        VideoTalkList foldItem = (VideoTalkList) items.get(itemAdapterPosition);

        // The entry before a fold is its parent talk. Clearing the flag switches that talk from a
        // closed box to the top of an open thread, so its row is rebound.
        VideoTalk itemPrev = (VideoTalk) items.get(itemAdapterPosition - 1);
        itemPrev.setFlagged(false);
        notifyItemRangeChanged(adapterPosition - 1, 1);

        // Removal and insertion are announced separately, so RecyclerView animates the fold row
        // out and the talks in.
        items.remove(itemAdapterPosition);
        notifyItemRangeRemoved(adapterPosition, 1);

        int i = 0;
        for (; i < foldItem.size(); i++) {
            items.add(itemAdapterPosition + i, foldItem.getTalk(i));
        }
        notifyItemRangeInserted(adapterPosition, i);
    }

    /**
     * Adds a newly posted talk. A talk with no parent goes to the top of items, and a reply goes
     * after the last row of its parent's thread. Nothing happens when the parent is not in items.
     */
    public void insertReply(VideoTalk reply) {
        // A new entry always ends its thread, so it is flagged before it is placed.
        reply.setTopLevel(true);
        VideoTalk parent = reply.getParent();

        if (parent == null) {
            // Index 0 of items is adapter position headerViews.size().
            items.add(0, reply);
            notifyItemInserted(headerViews.size());
        } else {
            int parentPosition = items.indexOf(parent);
            if (parentPosition != -1) {
                // Skip the parent's replies and fold items
                int afterLastReplyPosition = parentPosition + 1;
                // The scan stops at the first entry that is neither a reply nor a fold, or at the
                // end of items. Example: a parent at 3 with replies at 4 and 5 stops at 6, so the
                // reply goes to index 6 and the row at 5 loses its end flag.
                for (int len = items.size(); afterLastReplyPosition < len; afterLastReplyPosition++) {
                    Object next = items.get(afterLastReplyPosition);
                    if (!(next instanceof VideoTalk && ((VideoTalk) next).hasParent()) && !(next instanceof VideoTalkList)) {
                        break;
                    }
                }

                // The parent's reply list is kept in step with items.
                parent.addReply(reply);
                // The row just before the insertion point loses the flag and is rebound. That row
                // is the old thread end, or the parent itself, so the reply button and bottom box
                // move to the new reply.
                VideoTalk last = (VideoTalk) items.get(afterLastReplyPosition - 1);
                last.setTopLevel(false);
                notifyItemChanged(headerViews.size() + afterLastReplyPosition -1);

                items.add(afterLastReplyPosition, reply);
                notifyItemInserted(headerViews.size() + afterLastReplyPosition);
            }
        }
    }

    /**
     * Removes a talk from items; a talk not in items is ignored.
     */
    public void removeTalk(VideoTalk talk) {
        int position = items.indexOf(talk);
        if (position != -1) {
            VideoTalk parent = talk.getParent();
            if (parent == null) {
                // Remove the talk together with its replies and fold items
                int afterLastReplyPosition = position + 1;
                for (int len = items.size(); afterLastReplyPosition < len; afterLastReplyPosition++) {
                    Object next = items.get(afterLastReplyPosition);
                    if (!(next instanceof VideoTalk && ((VideoTalk) next).hasParent()) && !(next instanceof VideoTalkList)) {
                        break;
                    }
                }
                // Entries are removed from the back so lower indices stay valid during the loop.
                // The range notify counts the talk plus all its reply and fold rows.
                for (int i = afterLastReplyPosition - 1; i >= position; i--) {
                    items.remove(i);
                }
                notifyItemRangeRemoved(headerViews.size() + position, afterLastReplyPosition - position);
            } else {
                // The reply is also taken out of its parent's reply list, using the parent
                // instance that items holds.
                VideoTalk parentInItems = (VideoTalk) items.get(items.indexOf(parent));
                parentInItems.getReplies().remove(talk);

                // When the thread's end row is removed, the row above takes over the end flag and
                // is rebound, unless that row is a fold. The row above may be the parent talk
                // itself.
                if (talk.isTopLevel()) {
                    if (position > 0) {
                        Object item = items.get(position - 1);
                        if (item instanceof VideoTalk) {
                            VideoTalk prevTalk = (VideoTalk) item;
                            if (!prevTalk.isTopLevel()) {
                                prevTalk.setTopLevel(true);
                                notifyItemChanged(headerViews.size() + position - 1);
                            }
                        }
                    }
                }
                items.remove(position);
                notifyItemRemoved(headerViews.size() + position);
            }

            // Once the last item is gone, clearItems also drops the footer views and the more row.
            if (items.size() == 0) {
                clearItems();
            }
        }
    }

    /**
     * The new header takes the last header index, and all items shift down by one position.
     */
    public void addHeaderView(View view) {
        headerViews.add(view);
        notifyItemInserted(headerViews.size() - 1);
    }

    public void addFooterView(View view) {
        footerViews.add(view);
        // The new footer takes the last adapter position.
        notifyItemInserted(headerViews.size() + items.size() + footerViews.size() - 1);
    }

    public void clearFooterViews() {
        // Start and length are read before clearing, since they describe the rows being removed.
        int start = headerViews.size() + items.size();
        int len = footerViews.size();
        footerViews.clear();
        notifyItemRangeRemoved(start, len);
    }

    public Object getItem(int position) {
        return items.get(position - headerViews.size());
    }

    public void clearItems() {
        // Items and footers are counted before clearing, since all their rows go in one range that
        // starts after the headers.
        int len = items.size() + footerViews.size();
        items.clear();
        footerViews.clear();
        // With items already empty, this call only resets footerView.
        removeMoreItem();
        notifyItemRangeRemoved(headerViews.size(), len);
    }

    /**
     * Drops footerView and removes the first Ad entry found in items.
     */
    public void removeMoreItem() {
        footerView = null;

        for (Object item : items) {
            if (item instanceof Ad) {
                int position = items.indexOf(item);
                items.remove(position);
                notifyItemRemoved(position + headerViews.size());
                // The loop stops right after the removal; continuing a for-each over a list
                // changed inside it would throw ConcurrentModificationException.
                break;
            }
        }
    }

    /**
     * Returns the adapter position of a talk by id, or null when it is neither a shown row nor
     * hidden in a fold. A match inside a fold first expands the fold, and its j-th talk then sits
     * at position i + j; for example, the third hidden talk of a fold at 6 ends up at 8.
     */
    public Integer findPositionOfTalk(int talkId) {
        // The loop runs over all adapter positions, header and footer rows included, but only talk
        // and fold types are examined.
        for (int i = 0; i < getItemCount(); i++) {
            int type = getItemViewType(i);

            if (type == TYPE_REPLY || type == TYPE_TALK || type == TYPE_REPLY_END) {
                VideoTalk talk = (VideoTalk) getItem(i);
                if (talk.getId() == talkId) {
                    return i;
                }
            } else if (type == TYPE_FOLD) {
                VideoTalkList talkList = (VideoTalkList) getItem(i);
                int j = 0;
                for (VideoTalk talk : talkList.getTalks()) {
                    if (talk.getId() == talkId) {
                        expandFold(i);
                        return i + j;
                    }
                    j++;
                }
            }
        }
        return null;
    }

    /**
     * Stores level as the viewer id of every shown talk by this user and rebinds those rows; talks
     * inside folds are not visited. showTalkState derives the aura alpha from this value.
     */
    public void updateUserLevel(int userId, int level) {
        int i = 0;
        int headerLen = headerViews.size();
        for (Object item : items) {
            if (item instanceof VideoTalk) {
                User user = ((VideoTalk) item).getUser();
                if (user.getId() == userId) {
                    user.setViewerId(level);
                    notifyItemChanged(headerLen + i);
                }
            }
            // The counter advances for every entry, talk or not, so headerLen + i stays the
            // adapter position.
            i++;
        }
    }

    /**
     * Animates alpha through 0, 1, 0, 1, 0 over three seconds: two blinks that end invisible.
     */
    private void flashView(View shadow) {
        ObjectAnimator flash = ObjectAnimator.ofFloat(shadow, "alpha", 0f, 1f, 0f, 1f, 0f);
        flash.setDuration(3000);
        flash.start();
    }

    /**
     * Plain frame holder for header and footer rows. Its item view must be a FrameLayout, and
     * onCreateViewHolder creates it as one.
     */
    private static class FrameViewHolder extends RecyclerView.ViewHolder {
        private final FrameLayout frameLayout;

        public FrameViewHolder(View itemView) {
            super(itemView);
            frameLayout = (FrameLayout) itemView;
        }
    }

    /**
     * Holder of the more row; its FrameLayout receives footerView when bound.
     */
    static class TalkMoreViewHolder extends RecyclerView.ViewHolder {
        FrameLayout container;

        TalkMoreViewHolder(View itemView) {
            super(itemView);
            container = (FrameLayout) itemView;
        }
    }

    /**
     * An inner, non-static class, so it can read the adapter's items to find the entry above its
     * talk. bindTalk must run before the other methods, because they read the talk, user, context
     * and currentUserId it stores.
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
        private boolean hideReply;
        private int currentUserId;

        /**
         * Views found with findViewById; each is null when the inflated layout lacks it, and each
         * use checks for that.
         */
        ViewGroup attachedVideoContainer;
        ImageView linkButton;
        TextView attachedVideoTime;

        private VideoTalk talk;
        private User user;
        private Context context;

        TalkViewHolder(View itemView, boolean hideReply) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.hideReply = hideReply;
            attachedVideoContainer = (ViewGroup) itemView.findViewById(R.id.attached_video_time_container);
            linkButton = (ImageView) itemView.findViewById(R.id.link_button);
            attachedVideoTime = (TextView) itemView.findViewById(R.id.attached_video_time);
        }

        /**
         * Records the talk, its author and the signed-in user's id, then shows either the banned
         * placeholder or the full talk.
         */
        public void bindTalk(Context ctx, VideoTalk talk) {
            this.talk = talk;
            this.context = ctx;
            currentUserId = SessionManager.getInstance(ctx).getAppUserId();
            this.user = talk.getUser();

            if (talk.isBanned()) {
                showBannedState();
            } else {
                showTalkState();
            }
        }

        /**
         * Cycles through three images by position: 0, 3 and 6 use variant 1; 1, 4 and 7 use
         * variant 2; 2, 5 and 8 use variant 3. Talks by the signed-in user use the self set.
         * NO_POSITION (-1) gives -1 % 3 = -1 in Java and falls to the default.
         */
        private int getBannedImageRes(int position) {
            boolean createdBySelf = user.getId() == currentUserId;

            int res;
            if (createdBySelf) {
                switch (position % 3) {
                    case 1:
                        res = R.drawable.talk_banned_2;
                        break;
                    case 2:
                        res = R.drawable.talk_banned_3;
                        break;
                    default:
                        res = R.drawable.talk_banned_1;
                        break;
                }
            } else {
                switch (position % 3) {
                    case 1:
                        res = R.drawable.talk_banned_for_others_2;
                        break;
                    case 2:
                        res = R.drawable.talk_banned_for_others_3;
                        break;
                    default:
                        res = R.drawable.talk_banned_for_others_1;
                        break;
                }
            }
            return res;
        }

        /**
         * Hides the talk body and shows a banned placeholder in the same row.
         */
        private void showBannedState() {
            talkContainer.setVisibility(View.GONE);
            bannedContainer.setVisibility(View.VISIBLE);
            bannedTalkView.setImageResource(getBannedImageRes(getAdapterPosition()));

            // Replies get a separator. It takes the self colour when either this talk or the talk
            // above it is by the signed-in user.
            if (talk.hasParent()) {
                talkSeparator.setVisibility(View.VISIBLE);
                talkSeparator.setBackgroundColor(
                        android.support.v4.content.ContextCompat.getColor(context, R.color.talk_separator_wowow));
                Object prev = items.get(items.indexOf(talk) - 1);
                if (prev instanceof VideoTalk) {
                    VideoTalk prevTalk = (VideoTalk) prev;
                    if (user.getId() == currentUserId ||
                            prevTalk.getUser().getId() == currentUserId) {
                        talkSeparator.setBackgroundColor(
                                android.support.v4.content.ContextCompat.getColor(context, R.color.talk_separator_self_wowow));
                    }
                } else if (prev instanceof VideoTalkList) {
                    // Directly below a fold, no separator is drawn and the placeholder takes the
                    // top box background.
                    talkSeparator.setVisibility(View.GONE);
                    bannedContainer.setBackground(
                            android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.comment_box_top_other_wowow));
                }
            } else {
                // Top talks get the 8 dp outer margins. An unflagged talk with five or more
                // replies uses the top box, otherwise the closed box.
                updateItemMargins();
                int resId;
                if (!talk.isFlagged() && talk.getReplies().size() >= 5) {
                    resId = R.drawable.comment_box_top_other_wowow;
                } else {
                    resId = R.drawable.talk_comment_box_other_wowow;
                }
                bannedContainer.setBackground(android.support.v4.content.ContextCompat.getDrawable(context, resId));
            }
        }

        /**
         * Fills every view from the talk, resetting text and visibility that a recycled row may
         * carry over.
         */
        private void showTalkState() {
            bannedContainer.setVisibility(View.GONE);

            talkContainer.setVisibility(View.VISIBLE);
            // Other users' rows show an animated aura whose alpha comes from CountCurve applied to
            // the viewer id, with null treated as 0. The signed-in user's own rows hide the aura
            // and stop it. The view's background must be an AnimationDrawable, or the cast fails.
            if (user.getId() != currentUserId) {
                int viewerId = user.getViewerId() == null ? 0 : user.getViewerId();
                float scale = CountCurve.getScaleForCount(viewerId);
                auraAnimationView.setAlpha(scale);
                AnimationDrawable animationDrawable = (AnimationDrawable) auraAnimationView.getBackground();
                animationDrawable.start();
            } else {
                auraAnimationView.setAlpha(0f);
                AnimationDrawable animationDrawable = (AnimationDrawable) auraAnimationView.getBackground();
                animationDrawable.stop();
            }

            bindTalkBackground();

            // Falls back to empty_user_name when the name is empty. An empty picture URL gives a
            // null Uri, which clears the avatar.
            nameView.setText(TextUtils.isEmpty(user.getName()) ? context.getString(R.string.empty_user_name) : user.getName());
            Uri profileUrl = TextUtils.isEmpty(user.getFacePictureUrl()) ? null : Uri.parse(user.getFacePictureUrl());
            profileImageView.setImageURI(profileUrl);

            // The source labels are reset here because only the video and image branches below set
            // them.
            talkImageSourceTitle.setText("");
            talkImageSourceDescription.setText("");

            textView.setText(talk.getText());
            Date talkDate = talk.getCreatedAt();
            // Shows the time from creation until now; getCreatedAt must not return null.
            createdAt.setText(TimeAgoFormatter.formatTimeAgo(context, System.currentTimeMillis(), talkDate.getTime()));

            // The reply button shows only on the row that ends a thread, and never when the
            // adapter was built with hideReply.
            if (hideReply) {
                replyButton.setVisibility(View.GONE);
            } else {
                if (talk.isTopLevel()) {
                    replyButton.setVisibility(View.VISIBLE);
                } else {
                    replyButton.setVisibility(View.GONE);
                }
            }

            heartView.setLoveState(talk.isLiked(), talk.getLikeCount());

            Uri imageUri = null;
            PictureFrame frame = null;
            Topic attachedTopic = talk.getAttachedTopic();
            Link image = talk.getImage();
            Video video = talk.getVideo();
            // Attachments are shown in priority order: topic, video, image. Topic images and plain
            // images may carry a crop frame; video thumbnails never do.
            if (attachedTopic != null) {
                talkImageContainer.setVisibility(View.VISIBLE);
                talkImagePlay.setVisibility(View.GONE);
                talkImageTitle.setVisibility(View.VISIBLE);
                talkImageTitle.setText(attachedTopic.getTitle());
                Link topicImage = attachedTopic.getImage();
                if (topicImage != null) {
                    imageUri = topicImage.getUri();
                    frame = topicImage.getPictureFrame();
                }
            } else if (video != null) {
                talkImageContainer.setVisibility(View.VISIBLE);
                talkImagePlay.setVisibility(View.VISIBLE);
                talkImageTitle.setVisibility(View.GONE);
                imageUri = Uri.parse(video.getThumbnailUrl());
                if (video.getHost() != null) {
                    talkImageSourceDescription.setText(video.getHost());
                    talkImageSourceDescription.setVisibility(View.VISIBLE);
                }
                if (video.getShortTitle() != null) {
                    talkImageSourceTitle.setText(video.getShortTitle());
                    talkImageSourceTitle.setVisibility(View.VISIBLE);
                }
            } else if (image != null) {
                talkImageContainer.setVisibility(View.VISIBLE);
                talkImagePlay.setVisibility(View.GONE);
                talkImageTitle.setVisibility(View.GONE);
                imageUri = image.getUri();
                frame = image.getPictureFrame();
                if (image.getDisplayHost() != null) {
                    talkImageSourceDescription.setText(image.getDisplayHost());
                    talkImageSourceDescription.setVisibility(View.VISIBLE);
                }
                if (image.getShortTitle() != null) {
                    talkImageSourceTitle.setText(image.getShortTitle());
                    talkImageSourceTitle.setVisibility(View.VISIBLE);
                }
            } else {
                talkImageContainer.setVisibility(View.GONE);
                talkImageView.setImageURI((Uri) null);
            }
            // With both a frame and a URI, the image loads through CropPostProcessor, cropped to
            // the frame's x, y, w and h. Otherwise a plain controller loads the URI, and a null
            // URI leaves the view empty.
            if (frame != null && imageUri != null) {
                com.facebook.imagepipeline.request.ImageRequest request = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(imageUri)
                        .setPostprocessor(new CropPostProcessor(frame.getX(), frame.getY(), frame.getW(), frame.getH()))
                        .build();

                com.facebook.drawee.backends.pipeline.PipelineDraweeController draweeController = (com.facebook.drawee.backends.pipeline.PipelineDraweeController)
                        com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setAutoPlayAnimations(true)
                        .build();
                talkImageView.setController(draweeController);
            } else {
                com.facebook.drawee.controller.AbstractDraweeController draweeController =
                        com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setUri(imageUri)
                        .setAutoPlayAnimations(true)
                        .build();
                talkImageView.setController(draweeController);
            }

            // The heart is clickable only on talks written by other users.
            heartView.setClickable(currentUserId != talk.getUser().getId());

            nameView.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.white));
            textView.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.white));

            // The time stamp container shows only when the talk has a seconds string.
            if (attachedVideoContainer != null) {
                if (TextUtils.isEmpty(talk.getVideoSeconds())) {
                    attachedVideoContainer.setVisibility(View.GONE);
                } else {
                    attachedVideoContainer.setVisibility(View.VISIBLE);
                }
            }

            if (attachedVideoTime != null && !TextUtils.isEmpty(talk.getVideoSeconds())) {
                int seconds = Integer.parseInt(talk.getVideoSeconds());
                attachedVideoTime.setText(formatTime(seconds));
            }
        }

        /**
         * Formats seconds as h:mm:ss from one hour up, otherwise as m:ss with minutes space-padded
         * to two characters. Example: 3725 gives hours 1 and "1:02:05"; 125 gives " 2:05".
         */
        private String formatTime(int seconds) {
            int hours = seconds / 3600;
            String result;
            if (hours >= 1) {
                result = String.format(Locale.JAPAN, "%d:%02d:%02d", hours,
                        (seconds / 60) % 60, seconds % 60);
            } else {
                result = String.format(Locale.JAPAN, "%2d:%02d", seconds / 60,
                        seconds % 60);
            }
            return result;
        }

        /**
         * Sets the box background, then handles the separator for replies or the margins for top
         * talks.
         */
        private void bindTalkBackground() {
            talkContainer.setBackground(getBackgroundDrawable());

            // A reply directly under another talk row gets a separator, in the normal or the self
            // colour; a reply directly under a fold gets none.
            if (talk.hasParent()) {
                Object prev = items.get(items.indexOf(talk) - 1);
                if (prev instanceof VideoTalk) {
                    talkSeparator.setVisibility(View.VISIBLE);
                    talkSeparator.setBackgroundColor(
                            android.support.v4.content.ContextCompat.getColor(context, R.color.talk_separator_wowow));
                    VideoTalk prevTalk = (VideoTalk) prev;
                    if (user.getId() == currentUserId ||
                            prevTalk.getUser().getId() == currentUserId) {
                        talkSeparator.setBackgroundColor(
                                android.support.v4.content.ContextCompat.getColor(context, R.color.talk_separator_self_wowow));
                    }
                } else if (prev instanceof VideoTalkList) {
                    talkSeparator.setVisibility(View.GONE);
                }
            } else {
                updateItemMargins();
            }
        }

        /**
         * Picks the box shape from the talk's place in its thread, in a self or other variant. A
         * top talk is a closed box when it has no replies, or when it is flagged with five or
         * more; otherwise it is the top of a box. A reply is the bottom when it ends the thread, a
         * new top right after a fold, and a middle piece otherwise. Example: a flagged talk with 7
         * replies stays closed until expandFold clears the flag. Returns null before any talk is
         * bound.
         */
        public Drawable getBackgroundDrawable() {
            Drawable background = null;
            if (talk == null) {
            } else {
                int resId;
                if (user.getId() == currentUserId) {
                    resId = R.drawable.comment_box_top_self_wowow;
                    if (!talk.hasParent()) {
                        if (talk.getReplies().size() == 0 || (talk.isFlagged() && talk.getReplies().size() >= 5)) {
                            resId = R.drawable.talk_comment_box_self_wowow;
                        }
                    } else {
                        if (talk.isTopLevel()) {
                            resId = R.drawable.comment_box_reply_bottom_self_wowow;
                        } else if (items.get(items.indexOf(talk) - 1) instanceof VideoTalkList) {
                            resId = R.drawable.comment_box_top_self_wowow;
                        } else {
                            resId = R.drawable.comment_box_reply_middle_self_wowow;
                        }
                    }
                } else {
                    resId = R.drawable.comment_box_top_other_wowow;
                    if (!talk.hasParent()) {
                        if (talk.getReplies().size() == 0 || (talk.isFlagged() && talk.getReplies().size() >= 5)) {
                            resId = R.drawable.talk_comment_box_other_wowow;
                        }
                    } else {
                        if (talk.isTopLevel()) {
                            resId = R.drawable.comment_box_reply_bottom_other_wowow;
                        } else if (items.get(items.indexOf(talk) - 1) instanceof VideoTalkList) {
                            resId = R.drawable.comment_box_top_other_wowow;
                        } else {
                            resId = R.drawable.comment_box_reply_middle_other_wowow;
                        }
                    }
                }
                background = android.support.v4.content.ContextCompat.getDrawable(context, resId);
            }
            return background;
        }

        /**
         * Replaces the row's layout params with 8 dp margins on every side, except no bottom
         * margin when the talk has replies, so the thread's boxes join. Example: density 2.0 gives
         * 16 px.
         */
        private void updateItemMargins() {
            float density = context.getResources().getDisplayMetrics().density;
            int dp8 = (int) (8 * density);
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(itemView.getLayoutParams());
            params.setMargins(dp8, dp8, dp8, talk.getReplies().size() != 0 ? 0 : dp8);
            itemView.setLayoutParams(params);
        }
    }

    /**
     * Holder of a fold row; it uses the adapter's context to build its text.
     */
    class FoldTalkViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.fold_text) TextView foldTextView;

        FoldTalkViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Formats the hidden reply count into the talk_folding_text string.
         */
        public void setFoldCount(int count) {
            foldTextView.setText(context.getString(R.string.talk_folding_text, count));
        }
    }
}
