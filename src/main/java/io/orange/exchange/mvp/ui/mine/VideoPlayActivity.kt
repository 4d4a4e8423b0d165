/*
 * Plays the video file named by the imgpath extra in a VideoView as soon as the screen opens. It
 * pauses when the screen leaves the foreground, stops playback on destroy, and closes on a tap.
 */
package io.orange.exchange.mvp.ui.mine

import android.os.Bundle
import android.widget.VideoView
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity

/**
 * Plays back the recorded video at the "imgpath" extra; a tap closes the screen.
 */
class VideoPlayActivity : BoxExActivity<IPresenter>(), IView {

    override fun setupActivityComponent(appComponent: AppComponent) {
    }

    override fun initView(savedInstanceState: Bundle?): Int = R.layout.activity_video_play

    override fun initData(savedInstanceState: Bundle?) {
        val videoView = findViewById<VideoView>(R.id.videoView)
        videoView.setVideoPath(intent.getStringExtra("imgpath"))
        videoView.setOnClickListener { finish() }
        videoView.start()
    }

    /**
     * Pausing here keeps the video from playing on while another screen is in front.
     */
    override fun onPause() {
        super.onPause()
        findViewById<VideoView>(R.id.videoView).pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<VideoView>(R.id.videoView).stopPlayback()
    }
}
