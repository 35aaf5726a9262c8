/*
 * A tag of two tappable parts, a text body and a heart, whose backgrounds show either an off look
 * or one of three on looks. The constructor reads the size attribute, inflates and binds the
 * layout, and loads four body and four heart drawables of that size into arrays indexed by state.
 * setLoveState picks one index for both parts. Clicks on either part are forwarded to the listener
 * when one is set.
 */
package me.evdezo.android.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.evdezo.android.R;
import me.evdezo.android.ui.common.PressOverlayDrawable;

/**
 * タグ
 * 本体とハートそれぞれのタップをリスナーに通知する
 */
public class TagView extends LinearLayout {
    @Bind(R.id.body)
    TextView bodyView;
    @Bind(R.id.heart)
    View heartView;

    /**
     * Index 0 is the off look and 1 to 3 are the on looks. setLoveState turns its arguments into
     * this index.
     */
    private final Drawable[] bodyDrawables = new Drawable[4];
    private final Drawable[] heartDrawables = new Drawable[4];

    private final int pressColor;

    /**
     * May stay null, and clicks are then ignored.
     */
    private TagViewListener listener;

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Only the first attribute of R.styleable.TagView is read, as the size. Its value 0
        // means medium, and any other value means big.
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TagView);
        assert array != null;

        int size = MEDIUM;
        try {
            // The attribute defaults to 0 when absent, so a TagView with no size given is medium.
            switch (array.getInt(R.styleable.TagView_tagSize, 0)) {
                case SIZE.MIDIUM:
                    size = MEDIUM;
                    break;
                case SIZE.BIG:
                    size = BIG;
                    break;
                default:
                    size = BIG;
            }
        } finally {
            // recycle runs in finally, so the array goes back to the framework even if reading it
            // fails.
            array.recycle();
        }

        // Inflated after the attribute is read and before binding, so bodyView and heartView exist
        // for the code that follows.
        LayoutInflater.from(context).inflate(R.layout.view_tag, this, true);
        ButterKnife.bind(this);

        // Each state loads either the big or the medium variant, chosen by the same size, so both
        // arrays always match in size.
        heartDrawables[0] = ContextCompat.getDrawable(context, size == BIG ? R.drawable.tag_big_heart_off : R.drawable.tag_med_heart_off);
        bodyDrawables[0] = ContextCompat.getDrawable(context, size == BIG ? R.drawable.tag_big_body_off : R.drawable.tag_med_body_off);

        heartDrawables[1] = ContextCompat.getDrawable(context, size == BIG ? R.drawable.tag_big_heart_on_1 : R.drawable.tag_med_heart_on_1);
        bodyDrawables[1] = ContextCompat.getDrawable(context, size == BIG ? R.drawable.tag_big_body_on_1 : R.drawable.tag_med_body_on_1);

        heartDrawables[2] = ContextCompat.getDrawable(context, size == BIG ? R.drawable.tag_big_heart_on_2 : R.drawable.tag_med_heart_on_2);
        bodyDrawables[2] = ContextCompat.getDrawable(context, size == BIG ? R.drawable.tag_big_body_on_2 : R.drawable.tag_med_body_on_2);

        heartDrawables[3] = ContextCompat.getDrawable(context, size == BIG ? R.drawable.tag_big_heart_on_3 : R.drawable.tag_med_heart_on_3);
        bodyDrawables[3] = ContextCompat.getDrawable(context, size == BIG ? R.drawable.tag_big_body_on_3 : R.drawable.tag_med_body_on_3);

        pressColor = ContextCompat.getColor(context, R.color.tag_press_overlay_color);
    }

    public void setTagViewListener(TagViewListener listener) {
        this.listener = listener;
    }

    public void setText(String name) {
        // Sets only the body's label. The heart part has no text.
        bodyView.setText(name);
    }

    public void setLoveState(boolean hearted, int loveType) {
        // hearted false gives 0 whatever loveType is. hearted true needs loveType 0 to 2: loveType
        // 1 gives index 2 and the on_2 drawables, while 3 or more lands past the array end.
        final int index = hearted ? loveType + 1 : 0;

        // A fresh PressOverlayDrawable is built on each call, wrapping the chosen drawable with
        // the press color.
        heartView.setBackground(
                new PressOverlayDrawable(heartDrawables[index], pressColor)
        );

        bodyView.setBackground(
                new PressOverlayDrawable(bodyDrawables[index], pressColor)
        );
    }

    @OnClick(R.id.body)
    void onBodyClick() {
        // Reached through the click listener attached when the view was bound.
        if (listener != null) listener.onBodyClicked();
    }

    @OnClick(R.id.heart)
    void onHeartClick() {
        if (listener != null) listener.onHeartClicked();
    }

    public interface TagViewListener {
        void onBodyClicked();

        void onHeartClicked();
    }

    /**
     * Values the size attribute can take, matched against it in the constructor.
     */
    private static final class SIZE {
        private static final int MIDIUM = 0;
        private static final int BIG = 1;
    }

    /**
     * Internal size choice that selects between the big and medium drawables.
     */
    private static final int MEDIUM = 0;
    private static final int BIG = 1;
}
