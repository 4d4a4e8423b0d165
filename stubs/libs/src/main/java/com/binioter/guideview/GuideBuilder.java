// Stand-in for GuideView (com.binioter.guideview; not served by any registry): only the members this app calls.
package com.binioter.guideview;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Collects what a guide shows (target, mask, components) and builds the Guide. */
public class GuideBuilder {
    View mTargetView;
    int mAlpha = 255;
    int mCornerDp;
    int mPaddingDp;
    boolean mOverlayTarget;
    boolean mOutsideTouchable = true;
    OnVisibilityChangedListener mListener;
    final List<Component> mComponents = new ArrayList<>();
    private boolean mBuilt;

    public interface OnVisibilityChangedListener {
        void onShown();

        void onDismiss();
    }

    private void checkNotBuilt() {
        if (mBuilt) {
            throw new IllegalStateException("Already created, rebuild a new one.");
        }
    }

    public GuideBuilder setTargetView(View targetView) {
        checkNotBuilt();
        mTargetView = targetView;
        return this;
    }

    /** Opacity of the mask, 0 to 255. */
    public GuideBuilder setAlpha(int alpha) {
        checkNotBuilt();
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("alpha must be between 0 and 255");
        }
        mAlpha = alpha;
        return this;
    }

    /** Corner radius (dp) of the hole around the target. */
    public GuideBuilder setHighTargetCorner(int corner) {
        checkNotBuilt();
        mCornerDp = Math.max(0, corner);
        return this;
    }

    /** Space (dp) between the target and the edge of the hole. */
    public GuideBuilder setHighTargetPadding(int padding) {
        checkNotBuilt();
        mPaddingDp = Math.max(0, padding);
        return this;
    }

    /** True covers the target with the mask too; false leaves a hole over it. */
    public GuideBuilder setOverlayTarget(boolean overlayTarget) {
        checkNotBuilt();
        mOverlayTarget = overlayTarget;
        return this;
    }

    /** True lets a touch anywhere on the layer dismiss it. */
    public GuideBuilder setOutsideTouchable(boolean outsideTouchable) {
        checkNotBuilt();
        mOutsideTouchable = outsideTouchable;
        return this;
    }

    public GuideBuilder setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        checkNotBuilt();
        mListener = listener;
        return this;
    }

    public GuideBuilder addComponent(Component component) {
        checkNotBuilt();
        mComponents.add(component);
        return this;
    }

    public Guide createGuide() {
        mBuilt = true;
        return new Guide(this);
    }
}
