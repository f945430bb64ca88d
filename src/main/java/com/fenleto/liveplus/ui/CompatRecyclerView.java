/*
 * RecyclerView that shows or hides a separate empty view as the adapter's item count moves between
 * zero and non-zero. The view id comes from the emptyView styleable attribute and is looked up
 * through the parent when the list is attached to a window. An observer that setAdapter moves from
 * the old adapter to the new one keeps the empty view current. With a GridLayoutManager, the list
 * also fills the grid layout animation parameters itself.
 */
package com.fenleto.liveplus.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.GridLayoutAnimationController;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenleto.liveplus.R;

public class CompatRecyclerView extends RecyclerView {
    /**
     * Resource id from the emptyView attribute; 0 means none was given, and onAttachedToWindow
     * then skips the lookup.
     */
    public int emptyViewId = 0;
    public View emptyView;
    /**
     * Only count-changing callbacks are overridden; a range change or move keeps the item count,
     * so the empty state cannot change there.
     */
    final public RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            // data changed
            super.onChanged();
            updateEmptyView(CompatRecyclerView.this);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            updateEmptyView(CompatRecyclerView.this);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            updateEmptyView(CompatRecyclerView.this);
        }
    };

    public boolean isEmpty() {
        // A missing adapter counts as empty, so the empty view shows until an adapter with items
        // is set.
        return getAdapter() == null || getAdapter().getItemCount() == 0;
    }

    public final void initAttributes( AttributeSet attrs) {
        if (null != attrs) {
            TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.CompatRecyclerView);
            if (null != arr) {
                emptyViewId = arr.getResourceId(R.styleable.CompatRecyclerView_emptyView, 0 );
                arr.recycle();
            }
        }
    }

    /**
     * Computes grid animation parameters when a GridLayoutManager is used.
     */
    @Override
    public void attachLayoutAnimationParameters(View child, ViewGroup.LayoutParams params, int index, int count) {
        // Grid position is counted from the last child, which sits at the bottom-right. For
        // example, count 7 and columns 3 give rowsCount 3 (a partial row counts). Index 6 lands at
        // column 2, row 2; index 4 at column 0, row 2; index 0 at column 2, row 0.
        RecyclerView.LayoutManager mgr = getLayoutManager();
        // Without an adapter, or with any other layout manager, the framework default fills the
        // parameters.
        if ( getAdapter() != null && (mgr instanceof  GridLayoutManager)) {
            // A child that already carries parameters reuses them; only a child without any gets a
            // fresh instance.
            GridLayoutAnimationController.AnimationParameters animationParams = (GridLayoutAnimationController.AnimationParameters) params.layoutAnimationParameters;
            if (animationParams == null) {
                animationParams = new GridLayoutAnimationController.AnimationParameters();
                params.layoutAnimationParameters = animationParams;
            }
            animationParams.count = count;
            animationParams.index = index;
            final int columns = ((GridLayoutManager) mgr).getSpanCount();
            animationParams.columnsCount = columns;
            animationParams.rowsCount = (count + columns - 1) / columns;
            final int invertedIndex = count - 1 - index;
            animationParams.column = columns - 1- (invertedIndex % columns);
            animationParams.row = animationParams.rowsCount - 1 - invertedIndex / columns;
            return;
        }
        super.attachLayoutAnimationParameters(child,params,index,count);
    }

    public CompatRecyclerView(final Context context) {
        super(context);
        initAttributes(null);
    }

    public CompatRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public CompatRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // The empty view is searched for through the direct parent; if the parent is not a
            // View, the cast throws, the exception is printed and no empty view is set.
            if (emptyViewId != 0)
                setEmptyView(((View) getParent()).findViewById(emptyViewId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The old adapter is read before super replaces it so the observer can be moved; passing
        // null only unregisters.
        final Adapter oldAdapter = getAdapter();
        super.setAdapter(adapter);

        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(adapterObserver);
        }
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterObserver);
        }
    }

    /**
     * Visibility is applied at once so the empty view matches the current count without waiting
     * for a data change.
     */
    public void setEmptyView(final View emptyView) {
        this.emptyView = emptyView;
        if (this.emptyView != null) {
            setEmptyViewVisibility( isEmpty() );
        }
    }
    public void setEmptyViewVisibility( boolean visible){
        if (this.emptyView != null) {
            this.emptyView.setVisibility( visible?       View.VISIBLE:   View.GONE);
        }
    }

    /**
     * set to visible or gone
     * @param visible
     */
    public void setVisibility(boolean visible) {
        // Boolean shortcut for View.setVisibility; false maps to GONE, not INVISIBLE.
        setVisibility( visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Static so the anonymous observer can pass the outer list; does nothing until an empty view
     * is set.
     */
    public static void updateEmptyView(CompatRecyclerView recyclerView) {
        if (recyclerView.emptyView != null) {
            recyclerView.setEmptyViewVisibility( recyclerView.isEmpty() );
        }
    }

}
