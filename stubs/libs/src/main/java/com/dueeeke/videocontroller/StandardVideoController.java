// Stand-in for DKVideoPlayer (com.dueeeke.videoplayer / com.dueeeke.videocontroller; not served by any registry): only the members this app calls.
package com.dueeeke.videocontroller;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dueeeke.videoplayer.controller.BaseVideoController;

/**
 * The usual controls: a title bar, a play/pause button with a seek bar (not for live streams) and
 * a status line for preparing, errors and the end of playback.
 */
public class StandardVideoController extends BaseVideoController {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TextView mTitle;
    private TextView mPlayButton;
    private SeekBar mSeekBar;
    private TextView mStatus;
    private boolean mLive;

    private final Runnable mProgressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mPlayer != null && mSeekBar != null) {
                int duration = mPlayer.getDuration();
                if (duration > 0) {
                    mSeekBar.setMax(duration);
                    mSeekBar.setProgress(mPlayer.getCurrentPosition());
                }
            }
            mHandler.postDelayed(this, 500);
        }
    };

    public StandardVideoController(Context context) {
        super(context);
    }

    /** Adds the title bar, the play controls (none for a live stream) and the status line. */
    public void addDefaultControlComponent(String title, boolean isLive) {
        // The library's version adds its own components: prepare, complete, error and title views,
        // live or on-demand controls with a full-screen button, and a gesture view for swipe
        // seeking, volume and brightness. This stub builds only a title bar, a status line and,
        // unless live, a play button with a seek bar.
        mLive = isLive;
        Context context = getContext();
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);

        mTitle = new TextView(context);
        mTitle.setText(title);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setBackgroundColor(Color.argb(100, 0, 0, 0));
        mTitle.setPadding(pad, pad, pad, pad);
        addView(mTitle, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        mStatus = new TextView(context);
        mStatus.setTextColor(Color.WHITE);
        mStatus.setGravity(Gravity.CENTER);
        addView(mStatus, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        if (!isLive) {
            LinearLayout bottom = new LinearLayout(context);
            bottom.setOrientation(LinearLayout.HORIZONTAL);
            bottom.setGravity(Gravity.CENTER_VERTICAL);
            bottom.setBackgroundColor(Color.argb(100, 0, 0, 0));
            bottom.setPadding(pad, pad, pad, pad);
            mPlayButton = new TextView(context);
            mPlayButton.setTextColor(Color.WHITE);
            mPlayButton.setText("\u25B6");
            mPlayButton.setPadding(pad, 0, pad, 0);
            mPlayButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePlay();
                }
            });
            bottom.addView(mPlayButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mSeekBar = new SeekBar(context);
            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser && mPlayer != null) {
                        mPlayer.seekTo(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            bottom.addView(mSeekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            addView(bottom, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    private void togglePlay() {
        if (mPlayer == null) {
            return;
        }
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            onPlayStateChanged(STATE_PAUSED);
        } else {
            mPlayer.start();
            onPlayStateChanged(STATE_PLAYING);
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
        if (mStatus != null) {
            switch (playState) {
                case STATE_PREPARING:
                    mStatus.setText("Loading\u2026");
                    break;
                case STATE_ERROR:
                    mStatus.setText("Playback error");
                    break;
                case STATE_PLAYBACK_COMPLETED:
                    mStatus.setText("Finished");
                    break;
                default:
                    mStatus.setText("");
                    break;
            }
        }
        if (mPlayButton != null) {
            mPlayButton.setText(playState == STATE_PLAYING ? "\u275A\u275A" : "\u25B6");
        }
        mHandler.removeCallbacks(mProgressUpdater);
        if (playState == STATE_PLAYING && !mLive) {
            mHandler.post(mProgressUpdater);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacks(mProgressUpdater);
    }
}
