package com.download.library;

import android.net.Uri;

import androidx.annotation.MainThread;

/**
 * 下载回调接口
 */
public interface DownloadListener {
    /**
     * 下载结束时回调。
     */
    @MainThread
    boolean onResult(Throwable throwable, Uri path, String url, Extra extra);

    /**
     * 开始下载时回调。
     */
    @MainThread
    void onStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength, Extra extra);
}
