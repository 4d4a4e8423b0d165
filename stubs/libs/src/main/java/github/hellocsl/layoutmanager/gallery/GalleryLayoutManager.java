// Stand-in for GalleryLayoutManager (github.hellocsl.layoutmanager.gallery; not served by any registry): only the members this app calls.
package github.hellocsl.layoutmanager.gallery;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A gallery: items of equal size in one row, the selected one centred, snapping to the nearest item
 * after a scroll or fling and reporting the centred item to its listener. The transformer sees
 * each item's distance from the centre (0 at the centre, ±1 one item away).
 */
public class GalleryLayoutManager extends RecyclerView.LayoutManager implements RecyclerView.SmoothScroller.ScrollVectorProvider {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    private final int mOrientation;
    private int mScrollOffset;
    private int mItemExtent;
    private int mInitialPosition;
    private boolean mPendingInitial = true;
    private int mCurSelectedPosition = -1;
    private View mCurSelectedView;
    private RecyclerView mRecyclerView;
    private ItemTransformer mItemTransformer;
    private OnItemSelectedListener mOnItemSelectedListener;
    private final LinearSnapHelper mSnapHelper = new LinearSnapHelper();

    public GalleryLayoutManager(int orientation) {
        mOrientation = orientation;
    }

    public interface ItemTransformer {
        void transformItem(GalleryLayoutManager layoutManager, View item, float fraction);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(RecyclerView recyclerView, View item, int position);
    }

    public void attach(RecyclerView recyclerView, int selectedPosition) {
        if (recyclerView == null) {
            throw new IllegalArgumentException("The RecyclerView to attach to must not be null");
        }
        mRecyclerView = recyclerView;
        mInitialPosition = Math.max(0, selectedPosition);
        mPendingInitial = true;
        recyclerView.setLayoutManager(this);
        mSnapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportSelection();
                }
            }
        });
    }

    /** attach(RecyclerView, int) under the name the app calls it by. */
    public void a(RecyclerView recyclerView, int selectedPosition) {
        attach(recyclerView, selectedPosition);
    }

    public void setItemTransformer(ItemTransformer itemTransformer) {
        mItemTransformer = itemTransformer;
    }

    /** setItemTransformer under the name the app calls it by. */
    public void a(ItemTransformer itemTransformer) {
        setItemTransformer(itemTransformer);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        mOnItemSelectedListener = onItemSelectedListener;
    }

    /** setOnItemSelectedListener under the name the app calls it by. */
    public void a(OnItemSelectedListener onItemSelectedListener) {
        setOnItemSelectedListener(onItemSelectedListener);
    }

    public int getOrientation() {
        return mOrientation;
    }

    public int getCurSelectedPosition() {
        return mCurSelectedPosition;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public boolean canScrollHorizontally() {
        return mOrientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return mOrientation == VERTICAL;
    }

    private boolean horizontal() {
        return mOrientation == HORIZONTAL;
    }

    private int totalSpace() {
        return horizontal() ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int centre() {
        return (horizontal() ? getPaddingLeft() : getPaddingTop()) + totalSpace() / 2;
    }

    private int maxOffset() {
        return Math.max(0, (getItemCount() - 1) * mItemExtent);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            mScrollOffset = 0;
            mCurSelectedPosition = -1;
            mCurSelectedView = null;
            return;
        }
        if (state.isPreLayout()) {
            return;
        }
        View probe = recycler.getViewForPosition(0);
        addView(probe);
        measureChildWithMargins(probe, 0, 0);
        // Only item 0 is measured, and its size becomes every item's extent. The library lays each
        // item out by its own measured size, so here items of mixed sizes are spaced as if all
        // were the size of item 0.
        mItemExtent = Math.max(1, horizontal() ? getDecoratedMeasuredWidth(probe) : getDecoratedMeasuredHeight(probe));
        removeAndRecycleView(probe, recycler);
        if (mPendingInitial) {
            mScrollOffset = Math.min(mInitialPosition, getItemCount() - 1) * mItemExtent;
            mPendingInitial = false;
        }
        mScrollOffset = Math.max(0, Math.min(mScrollOffset, maxOffset()));
        fill(recycler);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        if (mRecyclerView == null || mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            reportSelection();
        }
    }

    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        int count = getItemCount();
        int centre = centre();
        int space = horizontal() ? getWidth() : getHeight();
        int first = Math.max(0, (mScrollOffset - centre) / mItemExtent - 1);
        for (int i = first; i < count; i++) {
            int itemCentre = centre + i * mItemExtent - mScrollOffset;
            if (itemCentre - mItemExtent / 2 > space) {
                break;
            }
            if (itemCentre + mItemExtent / 2 < 0) {
                continue;
            }
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int w = getDecoratedMeasuredWidth(child);
            int h = getDecoratedMeasuredHeight(child);
            if (horizontal()) {
                int left = itemCentre - w / 2;
                int top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - h) / 2;
                layoutDecoratedWithMargins(child, left, top, left + w, top + h);
            } else {
                int top = itemCentre - h / 2;
                int left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - w) / 2;
                layoutDecoratedWithMargins(child, left, top, left + w, top + h);
            }
            if (mItemTransformer != null) {
                // The fraction is not clamped. With an extent of 100, a centre of 540 and an
                // offset of 0, item 2 sits at 740, and (740 - 540) / 100 gives 2. The library
                // clamps the fraction to -1..1, so a transformer written for the library sees
                // values beyond that range here.
                mItemTransformer.transformItem(this, child, (itemCentre - centre) / (float) mItemExtent);
            }
        }
        List<RecyclerView.ViewHolder> scrap = new ArrayList<>(recycler.getScrapList());
        for (RecyclerView.ViewHolder holder : scrap) {
            recycler.recycleView(holder.itemView);
        }
    }

    private int scrollBy(int delta, RecyclerView.Recycler recycler) {
        if (getChildCount() == 0 || delta == 0) {
            return 0;
        }
        int target = Math.max(0, Math.min(mScrollOffset + delta, maxOffset()));
        int consumed = target - mScrollOffset;
        mScrollOffset = target;
        fill(recycler);
        return consumed;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx, recycler);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy, recycler);
    }

    @Override
    public void scrollToPosition(int position) {
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        if (mItemExtent == 0 || mPendingInitial) {
            mInitialPosition = position;
            mPendingInitial = true;
        } else {
            mScrollOffset = position * mItemExtent;
        }
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new CentreSmoothScroller(recyclerView.getContext());
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        int direction = Integer.signum(targetPosition * mItemExtent - mScrollOffset);
        return horizontal() ? new PointF(direction, 0) : new PointF(0, direction);
    }

    /** Finds the child nearest the centre and reports it when it differs from the last one reported. */
    private void reportSelection() {
        int childCount = getChildCount();
        if (childCount == 0) {
            return;
        }
        int centre = centre();
        View nearest = null;
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            int childCentre = horizontal() ? (getDecoratedLeft(child) + getDecoratedRight(child)) / 2
                    : (getDecoratedTop(child) + getDecoratedBottom(child)) / 2;
            int distance = Math.abs(childCentre - centre);
            if (distance < best) {
                best = distance;
                nearest = child;
            }
        }
        int position = getPosition(nearest);
        if (position == mCurSelectedPosition && nearest == mCurSelectedView) {
            return;
        }
        mCurSelectedPosition = position;
        // The selected state of the views is never changed here. The library calls
        // setSelected(true) on the newly centred view and clears it on the previous one, so
        // drawables keyed on the selected state do not change in this stub.
        mCurSelectedView = nearest;
        if (mOnItemSelectedListener != null) {
            mOnItemSelectedListener.onItemSelected(mRecyclerView, nearest, position);
        }
    }

    private class CentreSmoothScroller extends LinearSmoothScroller {
        CentreSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDxToMakeVisible(View view, int snapPreference) {
            if (!horizontal()) {
                return 0;
            }
            return centre() - (getDecoratedLeft(view) + getDecoratedRight(view)) / 2;
        }

        @Override
        public int calculateDyToMakeVisible(View view, int snapPreference) {
            if (horizontal()) {
                return 0;
            }
            return centre() - (getDecoratedTop(view) + getDecoratedBottom(view)) / 2;
        }
    }
}
