/*
 * Plays a video whose address arrives in the "url" intent extra, using a VideoView with a standard
 * controller. Tapping the top or bottom area closes the screen. Pause, resume and release follow
 * the activity's lifecycle, and the back key goes to the player before it can close the activity.
 */
package io.orange.exchange.mvp.ui.c2c

import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import com.dueeeke.videocontroller.StandardVideoController
import com.dueeeke.videoplayer.player.VideoView
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity

class PlayerActivity : BoxExActivity<IPresenter>(), IView {

    /**
     * Left empty because this screen makes no requests and needs nothing from the component.
     */
    override fun setupActivityComponent(appComponent: AppComponent) {

    }

    override fun initData(savedInstanceState: Bundle?) {
        // If the extra is missing, a null url is handed to the player.
        findViewById<VideoView>(R.id.videoView).setUrl(intent.getStringExtra("url"))
        val controller = StandardVideoController(this)
        controller.addDefaultControlComponent("标题", false)
        findViewById<VideoView>(R.id.videoView).setVideoController(controller)
        findViewById<VideoView>(R.id.videoView).start()

        findViewById<RelativeLayout>(R.id.rltop).setOnClickListener {
            finish()
        }
        findViewById<RelativeLayout>(R.id.rlBottom).setOnClickListener {
            finish()
        }

    }

    override fun initView(savedInstanceState: Bundle?): Int {

        return R.layout.activity_otc_vdpayers
    }



    override fun onPause() {
        super.onPause()
        // Each lifecycle callback looks the VideoView up by id again rather than keeping a
        // reference.
        findViewById<VideoView>(R.id.videoView).pause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<VideoView>(R.id.videoView).resume()
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<VideoView>(R.id.videoView).release()
    }

    override fun onBackPressed() {
        // The activity handles back only when the video view's onBackPressed returns false.
        if (!findViewById<VideoView>(R.id.videoView).onBackPressed()) {
            super.onBackPressed()
        }
    }

    companion object {
        /**
         * Does nothing when activity is null; the url goes under the "url" key that initData
         * reads.
         */
        fun start2(activity: FragmentActivity?, url: String) {
            activity?.startActivity(Intent(activity, PlayerActivity::class.java).apply {
                putExtra("url", url)
            })
        }
    }
}
