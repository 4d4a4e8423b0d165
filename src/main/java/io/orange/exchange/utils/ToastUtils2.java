/*
 * Shows toasts through one shared Toast instance, reusing it for each new message and cancelling
 * it after a configurable delay. Each show method first removes the pending cancel, sets or
 * rebuilds the toast's text, then posts a new cancel and shows the toast. Because of this, only
 * the latest message's timer can hide the shared toast.
 */
package io.orange.exchange.utils;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import io.orange.exchange.app.MyApplication;

public class ToastUtils2 {
    /**
     * Taken from the application object when the class is first loaded, so that object must
     * already be set by then.
     */
    private static Context context = MyApplication.app;
    private static Toast toast;
    private static int duration = 2000;
    /**
     * The no-argument Handler binds to the looper of the thread that first loads this class, and
     * the cancel runs on that thread.
     */
    private static Handler handler = new Handler();

    /**
     * Cancels whichever toast the shared field holds when the delay expires.
     */
    private static Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            toast.cancel();
        }
    };

    /**
     * Context 资源获取字符串
     */
    public static String getString2(int resId) {
        return context.getResources().getString(resId);
    }

    /**
     * Context 资源获取字符串数组
     */
    public static String[] getStringArray2(int resId) {
        return context.getResources().getStringArray(resId);
    }

    /**
     * Shows msg centered, reusing the shared toast or creating one if none exists yet.
     */
    public static void showCenteredToast(String msg) {
        // Drops the earlier cancel, so a previous message's timer cannot hide this new one early.
        handler.removeCallbacks(hideRunnable);
        if (toast != null) {
            try {
                // If setting text on the reused toast throws, a fresh toast replaces it.
                toast.setText(msg);
            } catch (Exception e) {
                toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            }
        } else {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        // The cancel is posted before show, so the toast hides after duration ms: 2000 by default,
        // or the value last passed to setDuration.
        handler.postDelayed(hideRunnable, duration);
        toast.show();
    }

    public static void showToast(String msg) {
        handler.removeCallbacks(hideRunnable);
        if (toast != null) {
            try {
                toast.setText(msg);
            } catch (Exception e) {
                toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            }
        } else {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        }
        handler.postDelayed(hideRunnable, duration);
        toast.show();
    }

    public static void showToastById(int resId) {
        String msg = MyApplication.app.getResources().getString(resId);
        if (null == msg) {
            throw new RuntimeException("Toast message can  not be  null !");
        }
        handler.removeCallbacks(hideRunnable);
        if (toast != null) {
            try {
                toast.setText(msg);
            } catch (Exception e) {
                toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            }
        } else {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        }
        handler.postDelayed(hideRunnable, duration);
        toast.show();
    }

    /**
     * Affects only cancels posted after this call; a cancel that is already pending keeps its old
     * delay.
     */
    public static void setDuration(int d) {
        duration = d;
    }

}
