/*
 * Connects EvdezoCardView's view fields to the children with matching ids in the card's inflated
 * layout, and clears them again on unbind. ButterKnife.bind in the card's constructor runs bind
 * after inflation, so every id listed here must be present in that layout. Fields are bound one
 * after another in a fixed order. The first id that is missing, or that has the wrong type, stops
 * the binding with an error.
 */
package me.evdezo.android.ui.view;

import android.view.View;

import butterknife.ButterKnife;

import me.evdezo.android.R;

public class EvdezoCardView$$ViewBinder<T extends me.evdezo.android.ui.view.EvdezoCardView> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // source is the card itself, because the constructor passes this to ButterKnife.bind, so
        // each lookup searches the card's own children.
        View view;
        // findRequiredView throws when no child has the id, and castView throws when the child is
        // not of the field's type. The quoted text names the field in that error.
        view = finder.findRequiredView(source, R.id.circle_topics, "field 'list'");
        target.list = finder.castView(view, R.id.circle_topics, "field 'list'");
        view = finder.findRequiredView(source, R.id.user_icon, "field 'userIcon'");
        target.userIcon = finder.castView(view, R.id.user_icon, "field 'userIcon'");
        view = finder.findRequiredView(source, R.id.user_name, "field 'userName'");
        target.userName = finder.castView(view, R.id.user_name, "field 'userName'");
        view = finder.findRequiredView(source, R.id.user_level, "field 'userLevel'");
        target.userLevel = finder.castView(view, R.id.user_level, "field 'userLevel'");
        view = finder.findRequiredView(source, R.id.achievement_tag, "field 'achievementTag'");
        target.achievementTag = finder.castView(view, R.id.achievement_tag, "field 'achievementTag'");
        view = finder.findRequiredView(source, R.id.achievement, "field 'achievementView'");
        target.achievementView = finder.castView(view, R.id.achievement, "field 'achievementView'");
        view = finder.findRequiredView(source, R.id.evdezo_point, "field 'evdezoPointView'");
        target.evdezoPointView = finder.castView(view, R.id.evdezo_point, "field 'evdezoPointView'");
        view = finder.findRequiredView(source, R.id.evdezo_card_background_left, "field 'evdezoCardBackgroundLeft'");
        target.evdezoCardBackgroundLeft = finder.castView(view, R.id.evdezo_card_background_left, "field 'evdezoCardBackgroundLeft'");
        view = finder.findRequiredView(source, R.id.evdezo_card_background_right, "field 'evdezoCardBackgroundRight'");
        target.evdezoCardBackgroundRight = finder.castView(view, R.id.evdezo_card_background_right, "field 'evdezoCardBackgroundRight'");
        view = finder.findRequiredView(source, R.id.level_up_label, "field 'levelUpLabel'");
        target.levelUpLabel = finder.castView(view, R.id.level_up_label, "field 'levelUpLabel'");
        view = finder.findRequiredView(source, R.id.logo, "field 'logo'");
        target.logo = finder.castView(view, R.id.logo, "field 'logo'");
    }

    @Override
    public void unbind(T target) {
        // After unbind every field is null, so a card setter that touches a view, such as setUser
        // or setTopics, would throw NullPointerException until the card is bound again.
        target.list = null;
        target.userIcon = null;
        target.userName = null;
        target.userLevel = null;
        target.achievementTag = null;
        target.achievementView = null;
        target.evdezoPointView = null;
        target.evdezoCardBackgroundLeft = null;
        target.evdezoCardBackgroundRight = null;
        target.levelUpLabel = null;
        target.logo = null;
    }
}
