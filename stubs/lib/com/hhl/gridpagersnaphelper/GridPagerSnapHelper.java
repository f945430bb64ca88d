package com.hhl.gridpagersnaphelper;

import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

/**
 * Replacement of hhl's GridPagerSnapHelper (not served here; not the real library): snaps a
 * horizontal grid of row x column cells page by page, a page starting at every row*column-th
 * position.
 */
public class GridPagerSnapHelper extends SnapHelper {

    private int row = 1;
    private int column = 1;
    private OrientationHelper helper;

    public GridPagerSnapHelper setRow(int row) {
        if (row <= 0) {
            throw new IllegalArgumentException("row must be greater than zero");
        }
        this.row = row;
        return this;
    }

    public GridPagerSnapHelper setColumn(int column) {
        if (column <= 0) {
            throw new IllegalArgumentException("column must be greater than zero");
        }
        this.column = column;
        return this;
    }

    private OrientationHelper helper(RecyclerView.LayoutManager layoutManager) {
        if (helper == null || helper.getLayoutManager() != layoutManager) {
            helper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return helper;
    }

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            OrientationHelper h = helper(layoutManager);
            out[0] = h.getDecoratedStart(targetView) - h.getStartAfterPadding();
        }
        return out;
    }

    /** The first cell of the page whose start lies nearest to the recycler's start. */
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!layoutManager.canScrollHorizontally()) {
            return null;
        }
        OrientationHelper h = helper(layoutManager);
        int pageSize = row * column;
        View closest = null;
        int closestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            int position = layoutManager.getPosition(child);
            if (position == RecyclerView.NO_POSITION || position % pageSize != 0) {
                continue;
            }
            int distance = Math.abs(h.getDecoratedStart(child) - h.getStartAfterPadding());
            if (distance < closestDistance) {
                closestDistance = distance;
                closest = child;
            }
        }
        return closest;
    }

    /** A fling moves one page towards its direction. */
    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        View snapView = findSnapView(layoutManager);
        if (snapView == null) {
            return RecyclerView.NO_POSITION;
        }
        int pageSize = row * column;
        int position = layoutManager.getPosition(snapView);
        OrientationHelper h = helper(layoutManager);
        int distance = h.getDecoratedStart(snapView) - h.getStartAfterPadding();
        int target;
        if (velocityX > 0) {
            target = distance > 0 ? position : position + pageSize;
        } else {
            target = distance < 0 ? position : position - pageSize;
        }
        int last = layoutManager.getItemCount() - 1;
        if (target > last) {
            target = last - last % pageSize;
        }
        return Math.max(target, 0);
    }
}
