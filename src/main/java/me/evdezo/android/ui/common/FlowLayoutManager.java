/*
 * Arranges RecyclerView items in rows packed left to right and then centred, and supports only
 * vertical scrolling. onLayoutChildren rebuilds the rows from the first attached child, the
 * anchor: it fills rows downward to the bottom padding, then fills rows upward from the anchor to
 * the top padding. scrollVerticallyBy shifts the children and adds one row at a time at whichever
 * end runs short, then recycles children that left the view. The right edges recorded while
 * filling downward let an upward scroll rebuild the same row breaks, and onItemsMoved drops
 * entries that a move makes stale.
 */
package me.evdezo.android.ui.common;

import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView.LayoutManager which lays out children left to right in horizontally centered rows.
 * A new row is started when the next child does not fit into the remaining width or when its
 * height differs from the height of the current row. Only vertical scrolling is supported.
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Right edge of each adapter position within its row, as packed from the left padding before
     * centering. It is written whenever a row is filled downward and read only when scrolling up.
     * A missing key reads as 0 from SparseIntArray, which never trips the edge check, so those
     * rows fall back to the width and height checks.
     */
    private SparseIntArray itemRightEdges = new SparseIntArray();

    /**
     * Target and source of the last move reported by onItemsMoved, with -1 meaning none; the next
     * onLayoutChildren reads pendingMoveTo and then resets both.
     */
    private int pendingMoveFrom = -1;
    private int pendingMoveTo = -1;

    @Override
    public void onItemsMoved(RecyclerView recyclerView, int from, int to, int itemCount) {
        super.onItemsMoved(recyclerView, from, to, itemCount);

        pendingMoveFrom = from;
        pendingMoveTo = to;

        // When an item moves to an earlier position, the items in between shift, so the edges
        // recorded for positions from to up to, but not including, from are dropped. A forward
        // move leaves the map untouched.
        if (from > to) {
            // Moving backwards
            for (int i = to; i < from; i++) {
                itemRightEdges.delete(i);
            }
        }
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int left = getPaddingLeft();
        final int right = getWidth() - getPaddingRight();
        int top = getPaddingTop();
        final int bottom = getHeight() - getPaddingBottom();

        // Find the first view visible on screen as the current anchor
        View anchorView = getChildCount() > 0 ? getChildAt(0) : null;
        int anchorTop = top;
        int anchorPosition = 0;

        if (anchorView != null) {
            anchorTop = getDecoratedTop(anchorView);
            anchorPosition = getPosition(anchorView);

            // If the anchor item has changed and is not the first item, anchor on the second child instead
            if (((RecyclerView.LayoutParams) anchorView.getLayoutParams()).isItemChanged()
                    && anchorPosition != 0) {

                View secondAnchor = getChildCount() > 1 ? getChildAt(1) : null;
                if (secondAnchor != null) {
                    anchorPosition = getPosition(secondAnchor);

                    // When the second child is position 0, layout starts at the top padding, so
                    // the first item is pinned there rather than left where it had scrolled.
                    anchorTop = anchorPosition == 0 ? top : getDecoratedTop(secondAnchor);
                }
            }
        }

        // If an item was moved in front of the anchor, restart the layout from the first item
        if (pendingMoveTo >= 0 && pendingMoveTo < anchorPosition) {
            anchorPosition = 0;
            anchorTop = top;
        }

        // Reset pending moves
        pendingMoveTo = -1;
        pendingMoveFrom = -1;

        // Throw away any existing attached views to make places for new views to be set
        detachAndScrapAttachedViews(recycler);

        int itemCount = state.getItemCount();
        View scrap = null;
        int position = anchorPosition;

        // Fill rows downward from the anchor, packing in as much as possible
        top = anchorTop;
        // Each pass builds one row and stops once a row would start at or below the bottom padding
        // or the items run out; starting at the anchor's old top keeps visible content in place.
        while (top < bottom && position < itemCount) {
            final List<View> attachViews = new ArrayList<>();
            int rowHeight = 0;
            int firstLeft = left;

            while (position < itemCount) {
                // scrap may still hold a view fetched for the previous row that did not fit; it
                // becomes the first item of this row instead of being fetched again.
                if (scrap == null) {
                    // Use recycler to inflate view for binding
                    scrap = recycler.getViewForPosition(position);
                }

                measureChildWithMargins(scrap, 0, 0);

                final int childWidth = getDecoratedMeasuredWidth(scrap);
                final int childHeight = getDecoratedMeasuredHeight(scrap);

                // An item joins the row when the row is still empty or the item has the row's
                // height, and its right edge stays within the right padding.
                if ((rowHeight <= 0 || childHeight == rowHeight)
                        && left + childWidth <= right) {

                    // Items fit on the row
                    addView(scrap);
                    attachViews.add(scrap);
                    // Recorded before centering, as left plus width from the packing pass, so the
                    // upward scroll can rebuild the same row breaks.
                    itemRightEdges.put(position, left + childWidth);

                    left += childWidth;
                    rowHeight = childHeight;
                    position++;
                    scrap = null;
                } else {
                    // New row is required
                    break;
                }
            }

            // Perform the layout right away for each row
            left = firstLeft + (right - left) / 2;
            for (View v : attachViews) {
                final int childWidth = getDecoratedMeasuredWidth(v);
                layoutDecorated(v, left, top, left + childWidth, top + getDecoratedMeasuredHeight(v));

                left += childWidth;
            }

            top += rowHeight;

            // Reset left to layout next row
            left = firstLeft;
        }

        // When filling stopped at the bottom edge, the last fetched view was never added, so it
        // goes back to the recycler.
        if (scrap != null) {
            recycler.recycleView(scrap);
            scrap = null;
        }

        // Fill rows upward above the anchor, packing in as much as possible
        position = anchorPosition - 1;
        left = right;
        top = anchorTop;
        while (top > getPaddingTop() && position >= 0) {
            final List<View> attachViews = new ArrayList<>();
            int rowHeight = 0;
            int lastRight = left;

            while (position >= 0) {
                if (scrap == null) {
                    // Use recycler to inflate view for binding
                    scrap = recycler.getViewForPosition(position);
                }

                measureChildWithMargins(scrap, 0, 0);

                final int childWidth = getDecoratedMeasuredWidth(scrap);
                final int childHeight = getDecoratedMeasuredHeight(scrap);

                if ((rowHeight <= 0 || childHeight == rowHeight)
                        && left - childWidth >= getPaddingLeft()) {

                    // Inserting at child index 0 and at the list front keeps children in adapter
                    // order, so getChildAt(0) stays the earliest item, which scrollVerticallyBy
                    // relies on.
                    addView(scrap, 0);
                    attachViews.add(0, scrap);

                    left -= childWidth;
                    rowHeight = childHeight;
                    position--;
                    scrap = null;
                } else {
                    break;
                }
            }

            // left marks where the packed row begins; the space between it and the left padding is
            // halved to centre the row. Example: padding 0, right 1080, items totalling 800 give
            // left 280, so the row starts at 140.
            left = left - getPaddingLeft();
            left = getPaddingLeft() + left / 2;
            for (View v : attachViews) {
                final int childWidth = getDecoratedMeasuredWidth(v);
                // Rows above the anchor are built bottom up, so each row's bottom edge is the
                // running top.
                layoutDecorated(v, left, top - (getDecoratedMeasuredHeight(v)),
                        left + childWidth, top);

                left += childWidth;
            }

            top -= rowHeight;

            // Reset left to layout next row
            left = lastRight;
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int childCount = getChildCount();
        if (childCount == 0) {
            return 0;
        } else {
            int scrolled = 0;
            int left = getPaddingLeft();
            int right = getWidth() - getPaddingRight();
            int itemCount = state.getItemCount();
            View view;
            int top;
            int step;
            int lastRight;
            int lastTop;
            if (dy < 0) {
                // Toward earlier items, each pass moves the children down by as much of the first
                // child as is hidden above the view, then, if scroll is still owed, adds the row
                // just above it.
                while (scrolled > dy) {
                    view = getChildAt(0);
                    // Example: dy -50 with the first child's top at -30 gives step min(50, 30) =
                    // 30, leaving 20 to cover after a new row is added.
                    step = Math.min(scrolled - dy, Math.max(-this.getDecoratedTop(view), 0));
                    if (step > 0) {
                        scrolled -= step;
                        offsetChildrenVertical(step);
                    }

                    if (scrolled <= dy) {
                        break;
                    }

                    // top holds an adapter position here, the item before the first child; a
                    // negative value means the start of the list is already attached.
                    top = getPosition(view) - 1;
                    if (top < 0) {
                        break;
                    }

                    lastTop = getDecoratedTop(view);
                    int rowHeight = 0;
                    List<View> attachViews = new ArrayList<>();
                    lastRight = right;

                    while (top >= 0) {
                        View v = recycler.getViewForPosition(top);
                        measureChildWithMargins(v, 0, 0);

                        // A recorded edge beyond the space still free means this item ended
                        // further right in the downward packing, so it belongs to the previous
                        // row.
                        int r = itemRightEdges.get(top);
                        if (r > lastRight) {
                            break;
                        }

                        int childWidth = this.getDecoratedMeasuredWidth(v);
                        int childHeight = this.getDecoratedMeasuredHeight(v);
                        if ((rowHeight > 0 && childHeight != rowHeight) || lastRight - childWidth < left) {
                            break;
                        }

                        addView(v, 0);
                        attachViews.add(0, v);

                        lastRight -= childWidth;
                        rowHeight = childHeight;
                        top--;
                    }

                    // Centres the new row as the upward pass of onLayoutChildren does and places
                    // its bottom at the first child's old top.
                    lastRight = lastRight - left;
                    lastRight = left + lastRight / 2;
                    for (View v : attachViews) {
                        int childWidth = getDecoratedMeasuredWidth(v);
                        layoutDecorated(v, lastRight, lastTop - getDecoratedMeasuredHeight(v),
                                lastRight + childWidth, lastTop);

                        lastRight += childWidth;
                    }
                }
            } else if (dy > 0) {
                while (scrolled < dy) {
                    view = getChildAt(getChildCount() - 1);
                    // Toward later items, the step is how far the last child extends below the
                    // view height, capped at the scroll still owed.
                    step = Math.min(dy - scrolled, Math.max(getDecoratedBottom(view) - getHeight(), 0));
                    if (step > 0) {
                        scrolled += step;
                        offsetChildrenVertical(-step);
                    }

                    if (scrolled >= dy) {
                        break;
                    }

                    top = getPosition(view) + 1;
                    if (top > itemCount - 1) {
                        break;
                    }

                    lastTop = getDecoratedBottom(view);
                    int rowHeight = 0;
                    List<View> attachViews = new ArrayList<>();
                    lastRight = left;

                    while (top < itemCount) {
                        View v = recycler.getViewForPosition(top);
                        measureChildWithMargins(v, 0, 0);

                        int childWidth = getDecoratedMeasuredWidth(v);
                        int childHeight = getDecoratedMeasuredHeight(v);
                        if ((rowHeight > 0 && childHeight != rowHeight) || lastRight + childWidth > right) {
                            break;
                        }

                        addView(v);
                        attachViews.add(v);
                        // Edges are recorded here too, so rows first reached by scrolling can be
                        // rebuilt when scrolling back up.
                        itemRightEdges.put(top, lastRight + childWidth);

                        top++;
                        lastRight += childWidth;
                        rowHeight = childHeight;
                    }

                    lastRight = left + (right - lastRight) / 2;
                    for (View v : attachViews) {
                        int childWidth = getDecoratedMeasuredWidth(v);
                        layoutDecorated(v, lastRight, lastTop, lastRight + childWidth,
                                lastTop + getDecoratedMeasuredHeight(v));

                        lastRight += childWidth;
                    }
                }
            }

            // Recycle views that have disappeared from sight
            childCount = getChildCount();
            int width = getWidth();
            int height = getHeight();
            boolean foundVisible = false;
            int firstVisible = 0;
            int lastVisible = 0;

            for (int index = 0; index < childCount; ++index) {
                view = this.getChildAt(index);
                // A child counts as visible when it overlaps the view bounds or holds focus; only
                // children before the first and after the last such child are recycled.
                if (view.hasFocus() || getDecoratedRight(view) >= 0 &&
                        getDecoratedLeft(view) <= width &&
                        getDecoratedBottom(view) > 0 &&
                        getDecoratedTop(view) <= height) {

                    if (!foundVisible) {
                        foundVisible = true;
                        firstVisible = index;
                    }

                    lastVisible = index;
                }
            }

            // Trailing children go first and both loops count down, so removing one never shifts
            // the index of one still to be removed.
            for (int index = childCount - 1; index > lastVisible; --index) {
                removeAndRecycleViewAt(index, recycler);
            }

            for (int index = firstVisible - 1; index >= 0; --index) {
                removeAndRecycleViewAt(index, recycler);
            }

            return scrolled;
        }
    }
}
