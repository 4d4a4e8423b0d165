// Stand-in for MNImageBrowser (com.github.maning0303:MNImageBrowser, not served by any registry): only the members this app calls.
package com.maning.imagebrowserlibrary.utils.immersionbar;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

/**
 * The library's copy of ImmersionBar: lets an activity's content draw under a coloured (by default
 * transparent) status bar, with dark or light status bar text. Settings are collected, then applied by
 * {@link #init()}.
 */
public class ImmersionBar {

    private final Activity mActivity;
    private int mStatusBarColor = Color.TRANSPARENT;
    private boolean mDarkFont;
    private boolean mKeyboardEnable;
    private int mKeyboardMode;

    private ImmersionBar(Activity activity) {
        this.mActivity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    /** Whether the window resizes or pans for the soft keyboard, with that soft-input mode. */
    public ImmersionBar keyboardEnable(boolean enable, int keyboardMode) {
        this.mKeyboardEnable = enable;
        this.mKeyboardMode = keyboardMode;
        return this;
    }

    /**
     * Dark status bar text. ({@code statusAlpha} darkens the bar instead on systems without dark status
     * bar text, older than Android 6, which this app does not run on.)
     */
    public ImmersionBar statusBarDarkFont(boolean isDarkFont, float statusAlpha) {
        this.mDarkFont = isDarkFont;
        return this;
    }

    /** The status bar text colour on Flyme OS; no other system has it, so here it changes nothing. */
    public ImmersionBar flymeOSStatusBarFontColor(int colorRes) {
        return this;
    }

    /** The status bar colour, a colour resource. */
    public ImmersionBar barColor(int colorRes) {
        // Only the status bar takes this colour in this stub; in ImmersionBar, barColor also
        // colours the navigation bar.
        this.mStatusBarColor = ContextCompat.getColor(mActivity, colorRes);
        return this;
    }

    public void init() {
        Window window = mActivity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(mStatusBarColor);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (mDarkFont) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
        if (mKeyboardEnable) {
            window.setSoftInputMode(mKeyboardMode);
        }
    }

    /** Makes room above {@code view} (a title bar) for the status bar drawn over the content. */
    public static void setTitleBar(Activity activity, View view) {
        if (view == null) {
            return;
        }
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null && params.height > 0) {
            params.height += statusBarHeight;
            view.setLayoutParams(params);
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
                view.getPaddingRight(), view.getPaddingBottom());
    }
}
