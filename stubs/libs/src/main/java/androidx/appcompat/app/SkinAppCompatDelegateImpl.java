// Stand-in for Android-skin-support (skin.support:skin-support-appcompat, not served by any registry): only the members this app calls.
package androidx.appcompat.app;

import android.app.Activity;
import android.content.Context;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Gives each activity one AppCompat delegate, however often its getDelegate() asks. The night skin is
 * AppCompat's own night mode, so the delegate is AppCompat's.
 */
public class SkinAppCompatDelegateImpl {

    private static final Map<Activity, AppCompatDelegate> DELEGATES = new WeakHashMap<>();

    private SkinAppCompatDelegateImpl() {
    }

    public static AppCompatDelegate get(Context context, AppCompatCallback callback) {
        Activity activity = (Activity) context;
        synchronized (DELEGATES) {
            AppCompatDelegate delegate = DELEGATES.get(activity);
            if (delegate == null) {
                // a delegate holds its activity, so drop those of destroyed activities
                for (Iterator<Activity> it = DELEGATES.keySet().iterator(); it.hasNext(); ) {
                    if (it.next().isDestroyed()) {
                        it.remove();
                    }
                }
                delegate = AppCompatDelegate.create(activity, callback);
                DELEGATES.put(activity, delegate);
            }
            return delegate;
        }
    }
}
