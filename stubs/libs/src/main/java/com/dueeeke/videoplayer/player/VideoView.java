// Stand-in for DKVideoPlayer (com.dueeeke.videoplayer / com.dueeeke.videocontroller; not served by any registry): only the members this app calls.
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.controller.BaseVideoController;

/** A player view: Android's VideoView playing the url it is given, with a controller laid over it. */
public class VideoView extends FrameLayout {
    private final android.widget.VideoView mVideoView;
    private BaseVideoController mController;
    private String mUrl;
    private int mPlayState = BaseVideoController.STATE_IDLE;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The library plays through a pluggable player core and render view. This stub always wraps
     * Android's own VideoView, so what can be played and how it behaves is whatever MediaPlayer
     * does.
     */
    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mVideoView = new android.widget.VideoView(context);
        addView(mVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                boolean pausedWhilePreparing = mPlayState == BaseVideoController.STATE_PAUSED;
                setPlayState(BaseVideoController.STATE_PREPARED);
                setPlayState(pausedWhilePreparing ? BaseVideoController.STATE_PAUSED : BaseVideoController.STATE_PLAYING);
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setPlayState(BaseVideoController.STATE_PLAYBACK_COMPLETED);
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                setPlayState(BaseVideoController.STATE_ERROR);
                return true;
            }
        });
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setVideoController(BaseVideoController controller) {
        if (mController != null) {
            removeView(mController);
        }
        mController = controller;
        if (controller != null) {
            controller.setMediaPlayer(mVideoView);
            addView(controller, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            controller.onPlayStateChanged(mPlayState);
        }
    }

    /**
     * Only the states set in this class ever reach the controller. The library also reports
     * buffering states while playback stalls, and this stub never does.
     */
    private void setPlayState(int state) {
        mPlayState = state;
        if (mController != null) {
            mController.onPlayStateChanged(state);
        }
    }

    public int getCurrentPlayState() {
        return mPlayState;
    }

    /** Starts playing the url; without a url the player reports an error state. */
    public void start() {
        if (TextUtils.isEmpty(mUrl)) {
            setPlayState(BaseVideoController.STATE_ERROR);
            return;
        }
        if (mPlayState == BaseVideoController.STATE_IDLE || mPlayState == BaseVideoController.STATE_ERROR) {
            setPlayState(BaseVideoController.STATE_PREPARING);
            mVideoView.setVideoURI(Uri.parse(mUrl));
        }
        mVideoView.start();
    }

    public void pause() {
        if (mVideoView.isPlaying() || mPlayState == BaseVideoController.STATE_PREPARING) {
            mVideoView.pause();
            setPlayState(BaseVideoController.STATE_PAUSED);
        }
    }

    public void resume() {
        if (mPlayState == BaseVideoController.STATE_PAUSED) {
            mVideoView.start();
            setPlayState(BaseVideoController.STATE_PLAYING);
        }
    }

    public void release() {
        mVideoView.stopPlayback();
        setPlayState(BaseVideoController.STATE_IDLE);
    }

    public boolean isPlaying() {
        return mVideoView.isPlaying();
    }

    /** True when the player handled the back press itself (its controller did). */
    public boolean onBackPressed() {
        return mController != null && mController.onBackPressed();
    }
}
