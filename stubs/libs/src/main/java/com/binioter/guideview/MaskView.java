// Stand-in for GuideView (com.binioter.guideview; not served by any registry): only the members this app calls.
package com.binioter.guideview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

/** Draws the dark mask with its clear hole and lays the component views out around the hole. */
class MaskView extends ViewGroup {
    private final RectF mHole;
    private final float mCorner;
    private final boolean mOverlayTarget;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    MaskView(Context context, RectF hole, float corner, int alpha, boolean overlayTarget) {
        super(context);
        mHole = hole;
        mCorner = corner;
        mOverlayTarget = overlayTarget;
        mPaint.setColor(Color.argb(alpha, 0, 0, 0));
        mPaint.setStyle(Paint.Style.FILL);
        setWillNotDraw(false);
        setClickable(true);
    }

    void addComponent(View view, int anchor, int fit, int xOffset, int yOffset) {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(view, lp);
        view.setTag(new int[]{anchor, fit, xOffset, yOffset});
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            int cw = lp.width == LayoutParams.MATCH_PARENT ? MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST);
            int ch = lp.height == LayoutParams.MATCH_PARENT ? MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST);
            child.measure(cw, ch);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int[] spec = (int[]) child.getTag();
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            float x;
            float y;
            int anchor = spec[0];
            int fit = spec[1];
            if (anchor == Component.ANCHOR_LEFT || anchor == Component.ANCHOR_RIGHT) {
                x = anchor == Component.ANCHOR_LEFT ? mHole.left - w : mHole.right;
                if (fit == Component.FIT_START) {
                    y = mHole.top;
                } else if (fit == Component.FIT_END) {
                    y = mHole.bottom - h;
                } else {
                    y = mHole.centerY() - h / 2f;
                }
            } else if (anchor == Component.ANCHOR_TOP || anchor == Component.ANCHOR_BOTTOM) {
                y = anchor == Component.ANCHOR_TOP ? mHole.top - h : mHole.bottom;
                if (fit == Component.FIT_START) {
                    x = mHole.left;
                } else if (fit == Component.FIT_END) {
                    x = mHole.right - w;
                } else {
                    x = mHole.centerX() - w / 2f;
                }
            } else {
                x = mHole.centerX() - w / 2f;
                y = mHole.centerY() - h / 2f;
            }
            int left = (int) x + spec[2];
            int top = (int) y + spec[3];
            child.layout(left, top, left + w, top + h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPath.reset();
        mPath.setFillType(Path.FillType.EVEN_ODD);
        mPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (!mOverlayTarget && !mHole.isEmpty()) {
            mPath.addRoundRect(mHole, mCorner, mCorner, Path.Direction.CW);
        }
        canvas.drawPath(mPath, mPaint);
    }
}
