/*
 * Shows a user's evdezo point summary in a themed dialog: picture, name, point total, post and
 * like counts, the current achievement and the points left before the next one. newInstance packs
 * the user, both achievements, the love point data and a mode into the arguments. onCreate unpacks
 * them into fields, and onCreateDialog inflates the layout, binds the views and fills them from
 * those fields. The mode chooses which of two sections stays visible.
 */
package me.evdezo.android.ui.profile;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;

import me.evdezo.android.R;
import me.evdezo.android.data.model.json.JsonAchievement;
import me.evdezo.android.data.model.json.JsonLovePoint;
import me.evdezo.android.data.model.json.JsonUser;

/**
 * シクルポイントを表示するダイアログ
 *
 */
public class EvdezoPointDialog extends DialogFragment {

    /**
     * These fields are filled by ButterKnife.bind in onCreateDialog(Bundle) and stay null before that call.
     */
    @Bind(R.id.profile_image)
    SimpleDraweeView profileImageView;

    @Bind(R.id.name)
    TextView nameView;

    @Bind(R.id.evdezo_point)
    TextView evdezoPointView;

    @Bind(R.id.level_up_congratulations)
    View levelUpCongratulations;
    @Bind(R.id.counts_container)
    ViewGroup countsContainer;

    @Bind(R.id.all_post_count)
    TextView allPostCountView;

    @Bind(R.id.all_like_count)
    TextView allLikeCountView;

    @Bind(R.id.all_liked_count)
    TextView allLikedCountView;

    @Bind(R.id.achievement_tag)
    TextView achievementTagView;

    @Bind(R.id.level)
    TextView levelView;

    @Bind(R.id.title)
    TextView titleView;

    @Bind(R.id.current_hearted)
    TextView currentHeartedView;

    @Bind(R.id.evdezo_point_to_level_up)
    TextView evdezoPointToLevelUpView;

    @Bind(R.id.level_up_description)
    View levelUpDescription;

    /**
     * ダイアログのモード
     */
    private int dialogMode;

    /**
     * ユーザー情報
     */
    private JsonUser user;

    /**
     * 現在のトロフィー
     */
    private JsonAchievement currentAchievement;

    /**
     * 次のトロフィー
     */
    private JsonAchievement nextAchievement;

    /**
     * シクルポイント
     */
    private JsonLovePoint lovePoint;

    /**
     * ダイアログを生成する
     */
    public static EvdezoPointDialog newInstance(int dialogMode, JsonUser user,
                                                JsonAchievement currentAchievement, JsonAchievement nextAchievement,
                                                JsonLovePoint lovePoint) {
        // All five values travel in the Bundle under fixed keys. onCreate(Bundle) reads them back with
        // the same strings, so renaming a key here means renaming it there too.
        EvdezoPointDialog dialog = new EvdezoPointDialog();
        Bundle b = new Bundle();
        b.putInt("dialog_mode", dialogMode);
        b.putSerializable("extra_user", user);
        b.putSerializable("extra_current_achievement", currentAchievement);
        b.putSerializable("extra_next_achievement", nextAchievement);
        b.putSerializable("extra_love_point", lovePoint);
        dialog.setArguments(b);
        return dialog;
    }

    public EvdezoPointDialog() {
    }

    @OnClick(R.id.ok_button)
    void onClick() {
        // Through DialogFragment, this removes the fragment as well as the dialog.
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The fragment framework keeps arguments across recreation, so every onCreate restores the
        // fields. A fragment built with the bare constructor skips this block and leaves the
        // objects null.
        if (getArguments() != null) {
            dialogMode = getArguments().getInt("dialog_mode");
            user = (JsonUser) getArguments().getSerializable("extra_user");
            currentAchievement = (JsonAchievement) getArguments().getSerializable("extra_current_achievement");
            nextAchievement = (JsonAchievement) getArguments().getSerializable("extra_next_achievement");
            lovePoint = (JsonLovePoint) getArguments().getSerializable("extra_love_point");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // No parent is given because the view becomes the whole content of the Dialog created
        // below.
        View view = inflater.inflate(R.layout.fragment_evdezo_point_dialog, null);
        // This must run before any annotated field is used, since those fields are null until bind
        // fills them.
        ButterKnife.bind(this, view);

        // Mode 1 keeps the counts container and hides both level-up views. Every other mode does
        // the reverse and hides only the counts container.
        if (dialogMode == 1) {
            levelUpCongratulations.setVisibility(View.GONE);
            levelUpDescription.setVisibility(View.GONE);
        } else {
            countsContainer.setVisibility(View.GONE);
        }

        // user, lovePoint, currentAchievement and nextAchievement are all dereferenced below
        // without checks, so newInstance must receive a non-null value for each.
        int evdezoPoint = lovePoint.getEvdezoPoint();

        profileImageView.setImageURI(Uri.parse(user.getFacePictureUrl()));
        nameView.setText(user.getName());
        evdezoPointView.setText(String.valueOf(evdezoPoint));
        allPostCountView.setText(String.valueOf(lovePoint.getAllPostCount()));
        allLikeCountView.setText(String.valueOf(lovePoint.getAllLikeCount()));
        allLikedCountView.setText(String.valueOf(lovePoint.getAllLikedCount()));

        // When the current achievement has no tag, the tag view keeps whatever text the layout
        // gives it.
        if (currentAchievement.getTag() != null) {
            achievementTagView.setText(currentAchievement.getTag().getName());
        }
        levelView.setText(String.valueOf(currentAchievement.getLevel()));
        titleView.setText(String.valueOf(currentAchievement.getLabel()));

        // The same point total also appears in evdezoPointView next to the name.
        currentHeartedView.setText(String.valueOf(evdezoPoint));
        // This shows the points still needed for the next level. For example, a next point of 500
        // and a evdezoPoint of 320 show 180. The value is not clamped, so a total above the
        // threshold shows as a negative number.
        evdezoPointToLevelUpView.setText(String.valueOf(nextAchievement.getPoint() - evdezoPoint));

        // A plain Dialog with the level theme is used, so the inflated layout supplies its own OK
        // button and no framework buttons are added.
        Dialog dialog = new Dialog(getActivity(),
                R.style.Theme_Evdezo_Level);
        dialog.setContentView(view);
        return dialog;
    }

    public void showIn(FragmentManager manager) {
        String tag = "evdezo_point_dialog";
        super.show(manager, tag);
    }
}
