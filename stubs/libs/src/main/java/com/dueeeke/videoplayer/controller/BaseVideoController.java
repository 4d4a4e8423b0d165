// Stand-in for DKVideoPlayer (com.dueeeke.videoplayer / com.dueeeke.videocontroller; not served by any registry): only the members this app calls.
package com.dueeeke.videoplayer.controller;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.MediaController;

/** The layer of controls over a VideoView: it is given the player and told its state. */
public abstract class BaseVideoController extends FrameLayout {
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    protected MediaController.MediaPlayerControl mPlayer;

    public BaseVideoController(Context context) {
        super(context);
    }

    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        mPlayer = player;
    }

    public abstract void onPlayStateChanged(int playState);

    /** True when the controller handled the back press itself. */
    public boolean onBackPressed() {
        return false;
    }
}
