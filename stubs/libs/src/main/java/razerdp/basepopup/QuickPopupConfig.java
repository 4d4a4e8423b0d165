// Stand-in for BasePopup 2.x (not served by any registry): only the members this app calls, under the
// names its callers use (the one-letter names are how the app's code calls them).
package razerdp.basepopup;

import android.view.Gravity;
import android.view.animation.Animation;

/** How a {@link razerdp.widget.QuickPopup} is placed, sized and animated. */
public class QuickPopupConfig {
    private int gravity = Gravity.CENTER;
    private int maxWidth;
    private int minWidth;
    private Animation showAnimation;
    private Animation dismissAnimation;
    private boolean blurBackground;

    public QuickPopupConfig gravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public QuickPopupConfig maxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }

    public QuickPopupConfig withShowAnimation(Animation showAnimation) {
        this.showAnimation = showAnimation;
        return this;
    }

    public QuickPopupConfig withDismissAnimation(Animation dismissAnimation) {
        this.dismissAnimation = dismissAnimation;
        return this;
    }

    /** gravity(gravity) */
    public QuickPopupConfig d(int gravity) {
        return gravity(gravity);
    }

    /** maxWidth(width) */
    public QuickPopupConfig h(int maxWidth) {
        return maxWidth(maxWidth);
    }

    /** minWidth(width) */
    public QuickPopupConfig f(int minWidth) {
        this.minWidth = minWidth;
        return this;
    }

    /** Blurred background wanted (shown here as the popup's plain dimmed background). */
    public QuickPopupConfig g(boolean blurBackground) {
        this.blurBackground = blurBackground;
        return this;
    }

    /** withShowAnimation(animation) */
    public QuickPopupConfig b(Animation showAnimation) {
        return withShowAnimation(showAnimation);
    }

    /** withDismissAnimation(animation) */
    public QuickPopupConfig a(Animation dismissAnimation) {
        return withDismissAnimation(dismissAnimation);
    }

    public int getGravity() {
        return gravity;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public Animation getShowAnimation() {
        return showAnimation;
    }

    public Animation getDismissAnimation() {
        return dismissAnimation;
    }

    public boolean isBlurBackground() {
        return blurBackground;
    }
}
