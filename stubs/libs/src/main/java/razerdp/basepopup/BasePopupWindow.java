// Stand-in for BasePopup 2.x (not served by any registry): only the members this app calls, under the
// names its callers use (the one-letter names are how the app's code calls them).
package razerdp.basepopup;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * A popup shown in a real {@link PopupWindow} that covers the screen with a dimmed layer; the content view
 * (from {@link #onCreateContentView()}, created on first use) sits on it at the popup gravity, either in
 * the screen or next to an anchor view. A tap on the layer outside the content dismisses it, and so does
 * the back key, each unless turned off.
 */
public abstract class BasePopupWindow {

    /** How the gravity places the popup against an anchor: beside it, or aligned with its edges. */
    public enum GravityMode {
        RELATIVE_TO_ANCHOR,
        ALIGN_TO_ANCHOR_SIDE
    }

    private static final int DIM_COLOR = 0x8F000000;

    private final Context context;
    private final Layer layer;
    private final PopupWindow window;
    private View contentView;

    private int width;
    private int maxWidth;
    private int minWidth;
    private int popupGravity = Gravity.CENTER;
    private GravityMode gravityMode = GravityMode.RELATIVE_TO_ANCHOR;
    private View anchor;

    private Animation showAnimation;
    private Animation dismissAnimation;

    private boolean outSideDismiss = true;
    private boolean backPressEnable = true;
    private boolean dismissing;
    private boolean dismissRequested;
    private OnDismissListener onDismissListener;

    public BasePopupWindow(Context context) {
        this.context = context;
        layer = new Layer(context);
        layer.setBackgroundColor(DIM_COLOR);
        window = new PopupWindow(layer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true) {
            @Override
            public void dismiss() {
                // Our own dismiss passes here with dismissRequested set; otherwise it is the back key.
                if (dismissRequested) {
                    super.dismiss();
                } else if (backPressEnable) {
                    BasePopupWindow.this.dismiss();
                }
            }
        };
        window.setOutsideTouchable(false);
        window.setOnDismissListener(() -> {
            if (onDismissListener != null) onDismissListener.onDismiss();
        });
    }

    /** The popup's content; called once, on first use. */
    public abstract View onCreateContentView();

    /** The animation run on the content when shown, or null for none. */
    protected Animation onCreateShowAnimation() {
        return null;
    }

    /** The animation run on the content before it is dismissed, or null for none. */
    protected Animation onCreateDismissAnimation() {
        return null;
    }

    private void ensureCreated() {
        if (contentView != null) return;
        contentView = onCreateContentView();
        if (contentView.getParent() instanceof ViewGroup) ((ViewGroup) contentView.getParent()).removeView(contentView);
        layer.addView(contentView);
        showAnimation = onCreateShowAnimation();
        dismissAnimation = onCreateDismissAnimation();
    }

    /** Inflates the layout {@code layoutId}, keeping the size its root asks for. */
    public View createPopupById(int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, new FrameLayout(context), false);
    }

    /** A scale from nothing to full size about the centre when {@code in}, else the reverse. */
    protected Animation getDefaultScaleAnimation(boolean in) {
        float from = in ? 0f : 1f;
        float to = in ? 1f : 0f;
        ScaleAnimation animation = new ScaleAnimation(from, to, from, to,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        animation.setInterpolator(in ? new DecelerateInterpolator() : new AccelerateInterpolator());
        return animation;
    }

    public View getContentView() {
        ensureCreated();
        return contentView;
    }

    public int getWidth() {
        return width;
    }

    public BasePopupWindow setWidth(int width) {
        this.width = width;
        layer.requestLayout();
        return this;
    }

    /** Caps the content's width (0: no cap). */
    protected void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        layer.requestLayout();
    }

    /** Widens the content to at least this (0: no minimum). */
    protected void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
        layer.requestLayout();
    }

    public BasePopupWindow setPopupGravity(int popupGravity) {
        this.popupGravity = popupGravity;
        layer.requestLayout();
        return this;
    }

    public BasePopupWindow setPopupGravity(GravityMode mode, int popupGravity) {
        this.gravityMode = mode;
        this.popupGravity = popupGravity;
        layer.requestLayout();
        return this;
    }

    public BasePopupWindow setShowAnimation(Animation showAnimation) {
        ensureCreated();
        this.showAnimation = showAnimation;
        return this;
    }

    public BasePopupWindow setDismissAnimation(Animation dismissAnimation) {
        ensureCreated();
        this.dismissAnimation = dismissAnimation;
        return this;
    }

    public BasePopupWindow setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    /** Shows the popup in the screen at its gravity. */
    public void showPopupWindow() {
        showAt(null);
    }

    /** showPopupWindow() */
    public void show() {
        showPopupWindow();
    }

    /** Shows the popup next to {@code anchor}, placed by its gravity. */
    public void showPopupWindow(View anchor) {
        showAt(anchor);
    }

    private void showAt(View anchor) {
        ensureCreated();
        if (window.isShowing()) return;
        Activity activity = findActivity(context);
        View parent;
        if (activity != null && !activity.isFinishing()) {
            parent = activity.getWindow().getDecorView();
        } else if (anchor != null) {
            parent = anchor.getRootView();
        } else {
            return;
        }
        if (parent.getWindowToken() == null) {
            // Not in a window yet (e.g. asked during onCreate): show once it is.
            parent.post(() -> showAt(anchor));
            return;
        }
        this.anchor = anchor;
        window.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
        contentView.clearAnimation();
        if (showAnimation != null) contentView.startAnimation(showAnimation);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Dismisses the popup, after its dismiss animation if it has one. */
    public void dismiss() {
        if (!window.isShowing() || dismissing) return;
        if (dismissAnimation != null) {
            dismissing = true;
            contentView.clearAnimation();
            contentView.startAnimation(dismissAnimation);
            contentView.postDelayed(this::dismissNow, dismissAnimation.getDuration());
        } else {
            dismissNow();
        }
    }

    private void dismissNow() {
        dismissing = false;
        contentView.clearAnimation();
        dismissRequested = true;
        try {
            if (window.isShowing()) window.dismiss();
        } finally {
            dismissRequested = false;
        }
    }

    public <T extends View> T findViewById(int id) {
        return getContentView().findViewById(id);
    }

    // ---- the names the app's code calls these by ----

    /** getContentView() */
    public View d() {
        return getContentView();
    }

    /** showPopupWindow(anchor) */
    public void d(View anchor) {
        showPopupWindow(anchor);
    }

    /** showPopupWindow() */
    public void L() {
        showPopupWindow();
    }

    /** dismiss() */
    public void b() {
        dismiss();
    }

    /** isShowing() */
    public boolean B() {
        return isShowing();
    }

    /** findViewById(id) in the content */
    public View b(int id) {
        return findViewById(id);
    }

    /** setPopupGravity(gravity) */
    public BasePopupWindow o(int popupGravity) {
        return setPopupGravity(popupGravity);
    }

    /** Whether a tap outside the content dismisses the popup. */
    public BasePopupWindow o(boolean dismissWhenTouchOutside) {
        outSideDismiss = dismissWhenTouchOutside;
        return this;
    }

    /** setOutSideDismiss(dismiss): whether a tap outside the content dismisses the popup. */
    public BasePopupWindow n(boolean outSideDismiss) {
        this.outSideDismiss = outSideDismiss;
        return this;
    }

    /** setBackPressEnable(enable): whether the back key dismisses the popup. */
    public BasePopupWindow j(boolean backPressEnable) {
        this.backPressEnable = backPressEnable;
        return this;
    }

    /** setShowAnimation(animation) */
    public BasePopupWindow a(Animation showAnimation) {
        return setShowAnimation(showAnimation);
    }

    /** setDismissAnimation(animation) */
    public BasePopupWindow b(Animation dismissAnimation) {
        return setDismissAnimation(dismissAnimation);
    }

    /** setOnDismissListener(listener) */
    public BasePopupWindow a(OnDismissListener onDismissListener) {
        return setOnDismissListener(onDismissListener);
    }

    /** Told when the popup has been dismissed. */
    public abstract static class OnDismissListener implements PopupWindow.OnDismissListener {
    }

    /** The full-screen dimmed layer that holds the content and places it. */
    private final class Layer extends FrameLayout {
        private final Rect anchorRect = new Rect();
        private boolean downOutside;

        Layer(Context context) {
            super(context);
        }

        /** The anchor's bounds in this layer's coordinates, or false when there is no anchor. */
        private boolean findAnchor() {
            if (anchor == null || !anchor.isAttachedToWindow()) return false;
            int[] mine = new int[2];
            int[] its = new int[2];
            getLocationOnScreen(mine);
            anchor.getLocationOnScreen(its);
            int left = its[0] - mine[0];
            int top = its[1] - mine[1];
            anchorRect.set(left, top, left + anchor.getWidth(), top + anchor.getHeight());
            return true;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(w, h);
            if (contentView == null) return;
            int availableWidth = maxWidth > 0 ? Math.min(w, maxWidth) : w;
            int availableHeight = h;
            if (findAnchor() && gravityMode == GravityMode.RELATIVE_TO_ANCHOR) {
                int vertical = popupGravity & Gravity.VERTICAL_GRAVITY_MASK;
                if (vertical == Gravity.TOP) availableHeight = anchorRect.top;
                else if (vertical != Gravity.CENTER_VERTICAL) availableHeight = h - anchorRect.bottom;
            }
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            int widthSpec = width > 0
                    ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                    : getChildMeasureSpec(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY), 0, lp.width);
            int heightSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(Math.max(availableHeight, 0), MeasureSpec.EXACTLY), 0, lp.height);
            contentView.measure(widthSpec, heightSpec);
            if (minWidth > 0 && contentView.getMeasuredWidth() < minWidth) {
                contentView.measure(MeasureSpec.makeMeasureSpec(minWidth, MeasureSpec.EXACTLY), heightSpec);
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            if (contentView == null) return;
            int cw = contentView.getMeasuredWidth();
            int ch = contentView.getMeasuredHeight();
            int w = r - l;
            int h = b - t;
            int gravity = Gravity.getAbsoluteGravity(popupGravity, getLayoutDirection());
            int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
            int left;
            int top;
            if (findAnchor()) {
                boolean beside = gravityMode == GravityMode.RELATIVE_TO_ANCHOR;
                Rect a = anchorRect;
                if (horizontal == Gravity.LEFT) left = beside ? a.left - cw : a.left;
                else if (horizontal == Gravity.RIGHT) left = beside ? a.right : a.right - cw;
                else if (horizontal == Gravity.CENTER_HORIZONTAL) left = a.centerX() - cw / 2;
                else left = a.left;
                if (vertical == Gravity.TOP) top = beside ? a.top - ch : a.top;
                else if (vertical == Gravity.CENTER_VERTICAL) top = a.centerY() - ch / 2;
                else if (vertical == Gravity.BOTTOM) top = beside ? a.bottom : a.bottom - ch;
                else top = a.bottom;
                left = Math.max(0, Math.min(left, w - cw));
                top = Math.max(0, Math.min(top, h - ch));
            } else {
                if (horizontal == Gravity.LEFT) left = 0;
                else if (horizontal == Gravity.RIGHT) left = w - cw;
                else left = (w - cw) / 2;
                if (vertical == Gravity.TOP) top = 0;
                else if (vertical == Gravity.BOTTOM) top = h - ch;
                else top = (h - ch) / 2;
            }
            contentView.layout(left, top, left + cw, top + ch);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean outside = contentView == null || event.getX() < contentView.getLeft() || event.getX() >= contentView.getRight()
                    || event.getY() < contentView.getTop() || event.getY() >= contentView.getBottom();
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downOutside = outside;
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP && downOutside && outside && outSideDismiss) {
                dismiss();
            }
            return true;
        }
    }
}
