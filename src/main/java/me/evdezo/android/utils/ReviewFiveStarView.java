/*
 * A row of five star buttons that records a rating from 1 to 5. The three-argument constructor,
 * which the other two call, inflates the row and binds the buttons. A click fills every star up to
 * the clicked one, empties the rest, and reports the count to the listener if one is set.
 */
package me.evdezo.android.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;

import me.evdezo.android.R;

public class ReviewFiveStarView extends LinearLayout {

    @Bind({R.id.star_button_1, R.id.star_button_2, R.id.star_button_3, R.id.star_button_4, R.id.star_button_5})
    List<Button> starButtons;

    private OnStarSelectedListener listener;

    public ReviewFiveStarView(Context context) {
        this(context, null);
    }

    public ReviewFiveStarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReviewFiveStarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot is true, so the layout's children are placed inside this LinearLayout
        // before bind() looks them up.
        LayoutInflater.from(context).inflate(R.layout.view_five_star, this, true);
        ButterKnife.bind(this);
    }

    public void setListener(OnStarSelectedListener listener) {
        this.listener = listener;
    }

    @OnClick({R.id.star_button_1, R.id.star_button_2, R.id.star_button_3, R.id.star_button_4, R.id.star_button_5})
    public void onClickStarButton(Button clickedButton) {
        // Stays 0 if the clicked id matches none of the five cases; then every star is drawn empty
        // and 0 is reported.
        int count = 0;
        switch (clickedButton.getId()) {
            case R.id.star_button_1:
                count = 1;
                break;
            case R.id.star_button_2:
                count = 2;
                break;
            case R.id.star_button_3:
                count = 3;
                break;
            case R.id.star_button_4:
                count = 4;
                break;
            case R.id.star_button_5:
                count = 5;
                break;
        }
        for (int i=0; i<starButtons.size(); i++) {
            Button btn = starButtons.get(i);
            // Example: clicking star_button_3 gives a count of 3, so indices 0 to 2 get the full
            // drawable and indices 3 and 4 get the empty one.
            btn.setBackgroundResource(i < count ? R.drawable.star_full_review_popup : R.drawable.star_empty_review_popup);
        }
        if (listener != null) {
            listener.onStarSelected(count);
        }
    }

    public interface OnStarSelectedListener {
        void onStarSelected(int count);
    }
}
