// Stand-in for UpdateApp (me.shenfan.updateapp; not served by any registry): only the members this app calls.
package me.shenfan.updateapp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update file at the url it is started with into the app's download folder,
 * reporting start, progress (percent), success and error to the listener set on the Builder.
 * Declared in the manifest as a service.
 */
public class UpdateService extends Service {
    public static final String URL = "downloadUrl";

    private static b sListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mDownloading;

    /** Sets the url and listener, then starts the service with build(context). */
    public static class Builder {
        private final String mDownloadUrl;
        private b mListener;

        protected Builder(String downloadUrl) {
            mDownloadUrl = downloadUrl;
        }

        public static Builder create(String downloadUrl) {
            if (downloadUrl == null) {
                throw new NullPointerException("downloadUrl == null");
            }
            return new Builder(downloadUrl);
        }

        public String getDownloadUrl() {
            return mDownloadUrl;
        }

        public Builder setUpdateProgressListener(b listener) {
            mListener = listener;
            return this;
        }

        public Builder build(Context context) {
            return build(context, UpdateService.class);
        }

        /** Starts the given service class (UpdateService or a subclass) on the url. */
        public Builder build(Context context, Class<? extends UpdateService> serviceClass) {
            if (context == null) {
                throw new NullPointerException("context == null");
            }
            sListener = mListener;
            Intent intent = new Intent(context, serviceClass);
            intent.putExtra(URL, mDownloadUrl);
            context.startService(intent);
            return this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mDownloading || intent == null) {
            return START_NOT_STICKY;
        }
        final String url = intent.getStringExtra(URL);
        if (TextUtils.isEmpty(url)) {
            postError();
            stopSelf();
            return START_NOT_STICKY;
        }
        mDownloading = true;
        final b listener = sListener;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.start();
                }
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url, listener);
            }
        }, "UpdateService-download").start();
        return START_NOT_STICKY;
    }

    /** Where the file goes: the app's external download folder, else its cache folder. */
    protected File storeDir() {
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(getCacheDir(), "update");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private void download(String url, final b listener) {
        HttpURLConnection connection = null;
        boolean ok = false;
        try {
            String name = Uri.parse(url).getLastPathSegment();
            if (TextUtils.isEmpty(name)) {
                name = "update.apk";
            }
            File target = new File(storeDir(), name);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new java.io.IOException("HTTP " + code);
            }
            long total = connection.getContentLengthLong();
            long done = 0;
            int lastPercent = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (total > 0) {
                        final int percent = (int) (done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.a(percent);
                                    }
                                }
                            });
                        }
                    }
                }
            }
            ok = true;
        } catch (Exception e) {
            ok = false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        final boolean success = ok;
        // The run ends with only the listener's callback and stopSelf, and no notification is
        // shown. UpdateApp's service also shows the download's progress in a notification.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mDownloading = false;
                if (listener != null) {
                    if (success) {
                        listener.a();
                    } else {
                        listener.error();
                    }
                }
                stopSelf();
            }
        });
    }

    private void postError() {
        final b listener = sListener;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.error();
                }
            }
        });
    }
}
