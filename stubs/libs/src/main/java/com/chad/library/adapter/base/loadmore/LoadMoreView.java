// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served by any registry): only the members this app calls.
package com.chad.library.adapter.base.loadmore;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;

/**
 * The load-more row at the end of a {@link com.chad.library.adapter.base.BaseQuickAdapter}: one of three
 * views (loading, failed, no more) is shown by status. A subclass may give its own layout and the ids of
 * the three views; by default the row is built in code.
 */
public class LoadMoreView {
    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_FAIL = 3;
    public static final int STATUS_END = 4;

    private int loadMoreStatus = STATUS_DEFAULT;
    private final int builtLoadingId = View.generateViewId();
    private final int builtFailId = View.generateViewId();
    private final int builtEndId = View.generateViewId();

    public void setLoadMoreStatus(int loadMoreStatus) {
        this.loadMoreStatus = loadMoreStatus;
    }

    public int getLoadMoreStatus() {
        return loadMoreStatus;
    }

    /** Layout of the row; 0 builds it in code. */
    public int getLayoutId() {
        // In the library this method and the three view-id getters are abstract, so every subclass
        // has to supply a layout. Here a return of 0 makes createView build the three text views
        // in code.
        return 0;
    }

    protected int getLoadingViewId() {
        return builtLoadingId;
    }

    protected int getLoadFailViewId() {
        return builtFailId;
    }

    protected int getLoadEndViewId() {
        return builtEndId;
    }

    /** Creates the row's view inside {@code parent}. */
    public View createView(ViewGroup parent) {
        Context context = parent.getContext();
        if (getLayoutId() != 0) {
            return LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
        }
        FrameLayout row = new FrameLayout(context);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addText(row, builtLoadingId, "Loading…");
        addText(row, builtFailId, "Failed to load, tap to retry");
        addText(row, builtEndId, "No more data");
        return row;
    }

    private static void addText(FrameLayout row, int id, String text) {
        TextView view = new TextView(row.getContext());
        view.setId(id);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        int padding = (int) (12 * row.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        row.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Shows the view matching the current status. */
    public void convert(BaseViewHolder holder) {
        // STATUS_DEFAULT shows the loading view here. The library hides all three views in that
        // status.
        show(holder, getLoadingViewId(), loadMoreStatus == STATUS_DEFAULT || loadMoreStatus == STATUS_LOADING);
        show(holder, getLoadFailViewId(), loadMoreStatus == STATUS_FAIL);
        show(holder, getLoadEndViewId(), loadMoreStatus == STATUS_END);
    }

    private static void show(BaseViewHolder holder, int viewId, boolean shown) {
        View view = viewId == 0 ? null : holder.itemView.findViewById(viewId);
        if (view != null) view.setVisibility(shown ? View.VISIBLE : View.GONE);
    }
}
