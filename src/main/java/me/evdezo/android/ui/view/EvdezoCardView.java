/*
 * Shows a user's card: face picture, name, level, achievement, point count and a four-column grid
 * of topic circles, laid over background pieces colored to match the user's face picture. Callers
 * push data through the setters in any order. setUser and setSettings each store their object and
 * call updateBackground. That method paints nothing until both are set, then builds one shaped
 * GradientDrawable per piece and tints it with the color that settings lists for the user's face
 * picture URL. Touches on the topic grid are swallowed, so the grid only displays.
 */
package me.evdezo.android.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.util.List;

import me.evdezo.android.R;
import me.evdezo.android.data.model.json.FacePictureInfo;
import me.evdezo.android.data.model.json.JsonAchievement;
import me.evdezo.android.data.model.json.JsonLovePoint;
import me.evdezo.android.data.model.json.JsonTopic;
import me.evdezo.android.data.model.json.JsonUser;
import me.evdezo.android.data.model.json.Settings;
import me.evdezo.android.ui.profile.TopicCircleLayoutAdapter;

/**
 * シンクルカードのView
 */
public class EvdezoCardView extends FrameLayout {
    @Bind(R.id.circle_topics)
    RecyclerView list;
    @Bind(R.id.user_icon)
    ImageView userIcon;
    @Bind(R.id.user_name)
    TextView userName;
    @Bind(R.id.user_level)
    TextView userLevel;
    @Bind(R.id.achievement_tag)
    TextView achievementTag;
    @Bind(R.id.achievement)
    TextView achievementView;
    @Bind(R.id.evdezo_point)
    TextView evdezoPointView;
    @Bind(R.id.evdezo_card_background_left)
    ImageView evdezoCardBackgroundLeft;
    @Bind(R.id.evdezo_card_background_right)
    ImageView evdezoCardBackgroundRight;
    @Bind(R.id.level_up_label)
    ImageView levelUpLabel;
    @Bind(R.id.logo)
    ImageView logo;

    /**
     * Created once in the constructor, and setTopics hands it each new list.
     */
    private TopicCircleLayoutAdapter topicAdapter;
    private Context context;
    /**
     * Both user and settings must be set before updateBackground paints. Each stays null until its
     * setter is called.
     */
    private JsonUser user;
    private Settings settings;

    public EvdezoCardView(Context context) {
        this(context, null);
    }

    public EvdezoCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EvdezoCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflates the children into this FrameLayout before binding, since the bind looks up the
        // ids among them.
        LayoutInflater.from(context).inflate(R.layout.view_evdezo_card, this, true);
        ButterKnife.bind(this);

        this.context = context;
        list.setLayoutManager(new GridLayoutManager(context.getApplicationContext(), 4));
        topicAdapter = new TopicCircleLayoutAdapter(getContext());
        list.setAdapter(topicAdapter);
        // touchInterceptor is a field initializer, which Java runs right after super returns, so
        // it is already set when this line runs.
        list.addOnItemTouchListener(touchInterceptor);

    }

    /**
     * achievement must not be null. A missing tag shows as empty text instead of failing.
     */
    public void setAchievement(JsonAchievement achievement) {
        achievementTag.setText(achievement.getTag() != null ? achievement.getTag().getName() : "");
        achievementView.setText(achievement.getLabel());

        // The level is converted to a string and filled into the level_numb format string.
        userLevel.setText(context.getString(R.string.level_numb, String.valueOf(achievement.getLevel())));
    }

    public void setLovePoint(JsonLovePoint point) {
        evdezoPointView.setText(String.valueOf(point.getEvdezoPoint()));
    }

    public void setUser(JsonUser user) {
        // The user is stored before updateBackground so that it can see it. The backgrounds are
        // painted here only if settings have already arrived.
        this.user = user;

        updateBackground();

        Picasso picasso = Picasso.with(context);
        // Dropping Picasso's cached image for this URL makes the load below fetch it again, so a
        // changed picture behind an unchanged URL still shows.
        picasso.invalidate(Uri.parse(user.getFacePictureUrl()));
        picasso.load(Uri.parse(user.getFacePictureUrl())).into(userIcon);
        userName.setText(user.getName());
    }

    public void setSettings(Settings settings) {
        this.settings = settings;

        updateBackground();
    }

    /**
     * Runs from both setUser and setSettings, so whichever arrives second triggers the painting. A
     * later call of either setter repaints with the newest pair.
     */
    private void updateBackground() {
        if (user == null || settings == null) return;

        evdezoCardBackgroundLeft.setBackground(buildBackground(evdezoCardBackgroundLeft));
        evdezoCardBackgroundRight.setBackground(buildBackground(evdezoCardBackgroundRight));
        logo.setBackground(buildBackground(logo));
    }

    /**
     * The view's id picks the corner shape. Any id other than the two background pieces gets the
     * logo shape.
     */
    private GradientDrawable buildBackground(View v) {
        GradientDrawable background = new GradientDrawable();
        background.mutate(); // インスタンス毎の状態に
        background.setShape(GradientDrawable.RECTANGLE);
        background.setColor(ContextCompat.getColor(context, R.color.colorAccent));

        // Radii are in pixels. setCornerRadii takes x,y pairs in the order top-left, top-right,
        // bottom-right, bottom-left.
        final float Y = 16;
        final float N = 0;

        switch (v.getId()) {
            case R.id.evdezo_card_background_left:
                // Rounds the top-left and bottom-left corners by 16 and keeps the right side
                // square.
                background.setCornerRadii(new float[]{Y, Y, N, N, N, N, Y, Y});
                break;
            case R.id.evdezo_card_background_right:
                // Mirror of the left piece: rounds the top-right and bottom-right corners.
                background.setCornerRadii(new float[]{N, N, Y, Y, Y, Y, N, N});
                break;
            default:
                // Logo: only the bottom-right corner is rounded, and the drawable is drawn at
                // alpha 191, from 255 × 0.75 = 191.25 truncated.
                background.setCornerRadii(new float[]{N, N, N, N, Y, Y, N, N});
                background.setAlpha((int) (255 * .75)); // 75%
        }

        return tintByFacePicture(background);
    }

    // ユーザーの設定している顔アイコンに合わせて色を変える
    private GradientDrawable tintByFacePicture(final GradientDrawable background) {
        // Every entry is checked without stopping, so if several share the user's URL, the last
        // one's color wins. With no match, the accent color set earlier stays.
        for (FacePictureInfo info : settings.getFacePictureInfoList()) {
            if (TextUtils.equals(info.getUrl(), user.getFacePictureUrl())) {
                // The int color is turned into hex text for parseColor. For example, 0xFF3366CC
                // gives "ff3366cc", which parses back to opaque #3366CC.
                background.setColor(Color.parseColor("#" + Integer.toHexString(info.getIconColor())));
            }
        }

        return background;
    }

    /**
     * Only forwards the list. The adapter decides how the circles are drawn.
     */
    public void setTopics(List<JsonTopic> topics) {
        topicAdapter.setTopics(topics);
    }

    public void setUserIconVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden icon gives up its space in the layout.
        userIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setUserNameVisible(boolean visible) {
        userName.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setUserLevelVisible(boolean visible) {
        userLevel.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setLevelUpLabelVisible(boolean visible) {
        levelUpLabel.setVisibility(visible ? VISIBLE : GONE);
    }

    // リスト内のタッチをすべて横取りし、項目には渡さない
    RecyclerView.OnItemTouchListener touchInterceptor = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // Claiming every event sends the whole gesture to onTouchEvent below instead of to the
            // items or the list's own scrolling, so taps and drags in the grid do nothing.
            return true;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    };
}
