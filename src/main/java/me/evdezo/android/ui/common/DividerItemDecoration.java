/*
 * Reads the theme's listDivider drawable once. getItemOffsets reserves its height below each
 * non-header row, and onDraw paints it in that gap from the left padding plus the margin to the
 * right padding. Both skip rows whose adapter position is below headerCount, and both do nothing
 * when the theme has no divider.
 */
package me.evdezo.android.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DimenRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider below each item of a vertical list, except below the first
 * headerCount items. The divider can be inset from the left by a dimension.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int headerCount;
    private final int leftMargin;

    public DividerItemDecoration(Context context, int headerCount) {
        this(context, headerCount, 0);
    }

    public DividerItemDecoration(Context context, int headerCount, @DimenRes int marginRes) {
        // The divider is taken out before the attribute array is recycled, since the array must
        // not be read after recycle.
        TypedArray array = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = array.getDrawable(0);
        array.recycle();
        this.headerCount = headerCount;
        // A resource id of 0 means no left inset.
        leftMargin = marginRes == 0 ? 0 : context.getResources().getDimensionPixelSize(marginRes);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A row being removed reports NO_POSITION, which is -1 and so below any headerCount of
        // zero or more, so it gets no offset.
        if (divider != null && parent.getChildAdapterPosition(view) >= headerCount) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int left = parent.getPaddingLeft() + leftMargin;
        int right = parent.getWidth() - parent.getPaddingRight();
        // Only attached children are visited, so dividers are drawn just for rows on screen.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) < headerCount) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adds the bottom margin and translationY so the divider follows the row while it
            // animates.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(c);
        }
    }
}
