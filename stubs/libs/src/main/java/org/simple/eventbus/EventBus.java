// Stand-in for AndroidEventBus (org.simple:androideventbus, not served by any registry): only the members this app calls.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers each posted event on the main thread to every {@link Subscriber} method of the registered
 * objects whose parameter type accepts it: at once when posted from the main thread, else through a
 * Handler on the main Looper.
 */
public final class EventBus {

    private static final String TAG = "EventBus";
    private static final EventBus DEFAULT = new EventBus();

    private final List<Subscription> mSubscriptions = new CopyOnWriteArrayList<>();
    private Handler mMainHandler;

    private EventBus() {
    }

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public synchronized void register(Object subscriber) {
        if (subscriber == null || isRegistered(subscriber)) {
            return;
        }
        for (Class<?> type = subscriber.getClass(); type != null && !isFrameworkClass(type); type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscriber.class) && method.getParameterTypes().length == 1) {
                    method.setAccessible(true);
                    mSubscriptions.add(new Subscription(subscriber, method));
                }
            }
        }
    }

    public synchronized void unregister(Object subscriber) {
        for (Subscription subscription : mSubscriptions) {
            if (subscription.subscriber == subscriber) {
                mSubscriptions.remove(subscription);
            }
        }
    }

    public void post(Object event) {
        if (event == null) {
            return;
        }
        final List<Subscription> receivers = new ArrayList<>();
        for (Subscription subscription : mSubscriptions) {
            // Events match here by parameter type alone, while AndroidEventBus also matches the
            // Subscriber tag, which this stub's annotation does not carry.
            if (subscription.method.getParameterTypes()[0].isInstance(event)) {
                receivers.add(subscription);
            }
        }
        if (receivers.isEmpty()) {
            return;
        }
        // In this stub every delivery runs on the main thread, whatever the Subscriber asks for.
        // In AndroidEventBus, the main thread is only the default thread mode, and a Subscriber
        // can choose another.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(receivers, event);
        } else {
            mainHandler().post(() -> deliver(receivers, event));
        }
    }

    private boolean isRegistered(Object subscriber) {
        for (Subscription subscription : mSubscriptions) {
            if (subscription.subscriber == subscriber) {
                return true;
            }
        }
        return false;
    }

    private synchronized Handler mainHandler() {
        if (mMainHandler == null) {
            mMainHandler = new Handler(Looper.getMainLooper());
        }
        return mMainHandler;
    }

    private void deliver(List<Subscription> receivers, Object event) {
        for (Subscription subscription : receivers) {
            // a subscriber unregistered since the post no longer receives it
            if (!mSubscriptions.contains(subscription)) {
                continue;
            }
            try {
                subscription.method.invoke(subscription.subscriber, event);
            } catch (InvocationTargetException e) {
                Log.e(TAG, "Subscriber " + subscription.method + " failed", e.getCause());
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Subscriber " + subscription.method + " not accessible", e);
            }
        }
    }

    private static boolean isFrameworkClass(Class<?> type) {
        String name = type.getName();
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.") || name.startsWith("androidx.");
    }

    private static final class Subscription {
        final Object subscriber;
        final Method method;

        Subscription(Object subscriber, Method method) {
            this.subscriber = subscriber;
            this.method = method;
        }
    }
}
