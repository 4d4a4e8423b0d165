/*
 * Makes items of one chosen view type, pinned headers, span a whole row in grid and staggered
 * RecyclerView layouts. Grid layouts are handled once per RecyclerView by wrapping the span
 * lookup. Staggered layouts are handled per holder, by setting the full-span flag on each holder's
 * layout params.
 */
package io.orange.exchange.utils;

import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class SpanUtils {
    /**
     * Any layout manager other than GridLayoutManager is left untouched, including the staggered
     * one, which needs setStaggeredFullSpan instead.
     */
    public static void setPinnedHeaderSpan(RecyclerView recyclerView, final RecyclerView.Adapter adapter,
                                           final int pinnedHeaderType) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // Keeps the previous lookup so non-header positions keep their spans; calling this
            // again wraps the earlier wrapper.
            final GridLayoutManager.SpanSizeLookup oldSizeLookup = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With a span count of 4, a header position returns 4, so it fills the row;
                    // any other position defers to the old lookup, or takes 1 if there was none.
                    if (adapter.getItemViewType(position) == pinnedHeaderType) {
                        return gridLayoutManager.getSpanCount();
                    }
                    if (oldSizeLookup != null) {
                        return oldSizeLookup.getSpanSize(position);
                    }
                    return 1;
                }
            });
        }

    }

    public static void setStaggeredFullSpan(RecyclerView.ViewHolder holder, RecyclerView.Adapter adapter,
                                            int pinnedHeaderType) {
        //瀑布流布局中，置顶头部占满整行
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
            // The flag is written for every view type, so a recycled holder that was a header
            // loses full span when it is reused for an ordinary item.
            params.setFullSpan(adapter.getItemViewType(holder.getLayoutPosition()) == pinnedHeaderType);
        }
    }
}
