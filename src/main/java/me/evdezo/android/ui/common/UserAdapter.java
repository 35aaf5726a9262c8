/*
 * Feeds a RecyclerView with user rows followed by footer views that the caller supplies. Positions
 * below the user count are type 0: rows built from the user card layout and filled with a name, a
 * picture, an aura animation and tappable tags. Later positions are type 1: FrameLayouts that each
 * host the matching footer. Each add, update or clear method changes its list and then sends the
 * matching insert, change or remove notice. Taps go to the protected sendAura and followTag
 * methods.
 */
package me.evdezo.android.ui.common;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import me.evdezo.android.R;
import me.evdezo.android.data.model.User;
import me.evdezo.android.data.model.UserTags;
import me.evdezo.android.data.model.cache.SessionManager;
import me.evdezo.android.data.model.json.JsonTag;
import me.evdezo.android.ui.view.SynchroTagView;
import me.evdezo.android.utils.AnalyticsTracker;
import me.evdezo.android.utils.CountCurve;

public class UserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row data in display order. Index i in this list is adapter position i.
     */
    private final List<UserTags> users = new ArrayList<>();
    /**
     * The footer at index i appears at adapter position users.size() + i.
     */
    private final List<View> footerViews = new ArrayList<>();

    private final LayoutInflater inflater;

    public UserAdapter(Context context) {
        super();

        inflater = LayoutInflater.from(context);
    }

    protected void followTag(JsonTag tag) {
        AnalyticsTracker.getInstance().trackTagTapped(tag.getId(), tag.getFollowed());
    }

    protected void sendAura(User user) {
        AnalyticsTracker.getInstance().trackUserTapped(user.getId(), user.getViewerId());
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case 0:
                View userCardView = inflater.inflate(R.layout.list_item_user_synchro_tag, parent, false);

                holder = new UserViewHolder(userCardView);
                break;
            case 1:
                // Each footer holder gets a fresh, empty frame, and the real footer is put into it
                // at bind time. This lets one recycled holder show different footers.
                FrameLayout footer = new FrameLayout(parent.getContext());
                footer.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                ));

                holder = new FooterViewHolder(footer);
                break;
        }

        return holder;
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        Context context = holder.itemView.getContext();
        int appUserId = SessionManager.getInstance(context).getAppUserId();

        switch (viewType) {
            case 0:
                UserViewHolder userHolder = (UserViewHolder) holder;
                UserTags userTags = users.get(position);
                final User user = userTags.getUser();

                // For other users, the aura's opacity comes from CountCurve applied to the viewer
                // id (0 when it is null), and the frame animation runs. For the app user's own
                // row, the layout's original alpha is restored and the animation stops. This also
                // resets a recycled holder that last showed someone else.
                if (user.getId() != appUserId) {
                    float scale = CountCurve.getScaleForCount(
                            user.getViewerId() == null ? 0 : user.getViewerId());
                    userHolder.auraAnimationView.setAlpha(scale);

                    ((AnimationDrawable) userHolder.auraAnimationView.getBackground()).start();
                } else {
                    userHolder.auraAnimationView.setAlpha(userHolder.defaultAuraAlpha);
                    ((AnimationDrawable) userHolder.auraAnimationView.getBackground()).stop();
                }

                userHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        sendAura(user);
                    }
                });

                userHolder.nameView.setText(TextUtils.isEmpty(user.getName())
                        ? context.getString(R.string.empty_user_name)
                        : user.getName()
                );
                userHolder.profileImageView.setImageURI(TextUtils.isEmpty(user.getFacePictureUrl())
                        ? null
                        : Uri.parse(user.getFacePictureUrl()));

                // Removes the tag views left from the holder's previous binding, then inflates one
                // SynchroTagView per tag. A null tag list leaves the container empty.
                userHolder.tagContainer.removeAllViews();
                if (userTags.getTags() != null) {
                    for (final JsonTag tag : userTags.getTags()) {
                        SynchroTagView tagView =
                                (SynchroTagView) inflater.inflate(
                                        R.layout.item_synchro_tag, userHolder.tagContainer, false);

                        tagView.setOnClickListener(new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                followTag(tag);
                            }
                        });
                        // The label formats the tag name and its follow-topics count through
                        // profile_user_tag. setSynchro marks the followed state.
                        tagView.setText(
                                context.getString(R.string.profile_user_tag, tag.getName(),
                                        tag.getFollowTopicsCount()));
                        tagView.setSynchro(tag.getFollowed());

                        userHolder.tagContainer.addView(tagView);
                    }
                }
                break;
            case 1:
                FooterViewHolder footerHolder = (FooterViewHolder) holder;
                // The footer index is the position minus the user count. For example, with 3
                // users, position 4 maps to footerViews index 1.
                View footer = footerViews.get(position - users.size());

                // A view can have only one parent, and addView throws for a child that already has
                // one. So the footer is first detached from whichever frame showed it last.
                ViewGroup parent = (ViewGroup) footer.getParent();
                if (parent != null) {
                    parent.removeView(footer);
                }

                footerHolder.container.addView(footer);

                break;
        }

    }

    @Override public int getItemCount() {
        return users.size() + footerViews.size();
    }

    // Footer views come after all user rows.
    @Override public int getItemViewType(int position) {
        return position >= users.size() ? 1 : 0;
    }

    public void addUsers(List<UserTags> userTags) {
        // New rows go after the existing ones. For example, with 5 users and 3 added, the notice
        // covers positions 5 to 7 and the footers move down behind them.
        int startIndex = users.size();

        users.addAll(userTags);

        notifyItemRangeInserted(startIndex, userTags.size());
    }

    public void addFooterView(View footer) {
        footerViews.add(footer);

        // The new footer is last. For example, with 4 users and now 2 footers, it sits at position
        // 5.
        notifyItemInserted(users.size() + footerViews.size() - 1);
    }

    /**
     * Sets the tag list of each row whose user has this id. It then refreshes that row at the
     * position indexOf finds.
     */
    public void updateTags(final int userId, final List<JsonTag> tags) {
        rx.Observable.from(users)
                .filter(new rx.functions.Func1<UserTags, Boolean>() {
                    @Override public Boolean call(UserTags userTags) {
                        return userTags.getUser().getId() == userId;
                    }
                })
                .forEach(new rx.functions.Action1<UserTags>() {
                    @Override public void call(UserTags userTags) {
                        userTags.setTags(tags);

                        notifyItemChanged(users.indexOf(userTags));
                    }
                });
    }

    /**
     * Writes the count into the viewer id of each matching user and refreshes those rows, so the
     * next bind recomputes the aura alpha from it.
     */
    public void updateAura(int userId, int auraCount) {
        int index = 0;
        for (UserTags userTags : users) {
            User user = userTags.getUser();
            if (user.getId() == userId) {
                user.setViewerId(auraCount);
                notifyItemChanged(index);
            }

            index += 1;
        }
    }

    public void clearFooterViews() {
        int footerCount = footerViews.size();

        footerViews.clear();

        // The footers started right after the users. So the removed range begins at users.size()
        // and covers footerCount positions.
        notifyItemRangeRemoved(users.size(), footerCount);
    }

    public static class NoUserViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.text) TextView textView;

        protected NoUserViewHolder() {
            super(null);
        }
    }

    public static class UserViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.topic_description_container) ViewGroup userContainer;
        @Bind(R.id.profile_image) SimpleDraweeView profileImageView;
        @Bind(R.id.aura_animation) View auraAnimationView;
        @Bind(R.id.name) TextView nameView;
        @Bind(R.id.tag_container) ViewGroup tagContainer;
        /**
         * The alpha the aura view had in the inflated layout. It is read once so the app user's
         * own row can return to it after another user's alpha was applied.
         */
        final float defaultAuraAlpha;

        public UserViewHolder(View itemView) {
            super(itemView);

            // Binding must come first, because reading the alpha needs auraAnimationView to be
            // set.
            ButterKnife.bind(this, itemView);
            defaultAuraAlpha = auraAnimationView.getAlpha();
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        FrameLayout container;

        public FooterViewHolder(View footer) {
            super(footer);

            // The item view is the FrameLayout built in onCreateViewHolder, and footers are added
            // into it.
            container = (FrameLayout) footer;
        }
    }
}
