// Stand-in for GuideView (com.binioter.guideview; not served by any registry): only the members this app calls.
package com.binioter.guideview;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/** The guide layer: a mask over the activity with the target left clear and the components placed beside it. */
public class Guide {
    private final GuideBuilder mBuilder;
    private boolean mShouldCheckLocInWindow = true;
    private MaskView mMaskView;

    Guide(GuideBuilder builder) {
        mBuilder = builder;
    }

    /** True: show only when the target is visible inside the window. */
    public void setShouldCheckLocInWindow(boolean set) {
        mShouldCheckLocInWindow = set;
    }

    public void show(Activity activity) {
        if (mMaskView != null || activity == null || activity.isFinishing()) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        float density = activity.getResources().getDisplayMetrics().density;
        RectF hole = new RectF();
        View target = mBuilder.mTargetView;
        if (target != null) {
            if (mShouldCheckLocInWindow) {
                Rect visible = new Rect();
                if (!target.getGlobalVisibleRect(visible) || visible.isEmpty()) {
                    return;
                }
            }
            int[] targetLoc = new int[2];
            int[] decorLoc = new int[2];
            target.getLocationInWindow(targetLoc);
            decor.getLocationInWindow(decorLoc);
            float padding = mBuilder.mPaddingDp * density;
            float left = targetLoc[0] - decorLoc[0];
            float top = targetLoc[1] - decorLoc[1];
            hole.set(left - padding, top - padding, left + target.getWidth() + padding, top + target.getHeight() + padding);
        }
        final MaskView mask = new MaskView(activity, hole, mBuilder.mCornerDp * density, mBuilder.mAlpha, mBuilder.mOverlayTarget);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Component component : mBuilder.mComponents) {
            View view = component.getView(inflater);
            mask.addComponent(view, component.getAnchor(), component.getFitPosition(),
                    (int) (component.getXOffset() * density), (int) (component.getYOffset() * density));
        }
        mask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && mBuilder.mOutsideTouchable) {
                    dismiss();
                }
                return true;
            }
        });
        decor.addView(mask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mMaskView = mask;
        if (mBuilder.mListener != null) {
            mBuilder.mListener.onShown();
        }
    }

    public void dismiss() {
        if (mMaskView == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) mMaskView.getParent();
        if (parent != null) {
            parent.removeView(mMaskView);
        }
        mMaskView = null;
        if (mBuilder.mListener != null) {
            mBuilder.mListener.onDismiss();
        }
    }
}
