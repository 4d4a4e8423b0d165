/*
 * Follows a home banner into H5Act and checks that its WebView loaded the banner's URL. It then
 * opens the picture browser over three server images, pages to the second image, and plays a clip
 * in PlayerActivity and in VideoPlayActivity. find and findIn search a view tree for a view of one
 * class, the view itself included, and return null when none is found.
 */
package io.orange.exchange

import android.app.Dialog
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import io.orange.exchange.mvp.ui.PictureActivity
import io.orange.exchange.mvp.ui.c2c.PlayerActivity
import io.orange.exchange.mvp.ui.mine.VideoPlayActivity
import io.orange.exchange.mvp.ui.web.H5Act
import io.orange.exchange.utils.ImageViewUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** A home banner opens the server's page in H5Act; the picture browser pages between images; the players play, pause and seek. */
@RunWith(RobolectricTestRunner::class)
class WebPageJobTest : AppTest() {

    private inline fun <reified T : View> find(view: View?): T? = findIn(view, T::class.java)

    /**
     * Searches depth first in child order, so the first match on the earliest branch wins; a view
     * that is neither a match nor a group ends its branch.
     */
    private fun <T : View> findIn(view: View?, type: Class<T>): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findIn(view.getChildAt(it), type) }
        else -> null
    }

    @Test
    fun bannerPagePicturesAndVideo() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var banner: RecyclerView? = null
        // The condition holds once the RecyclerView inside homeBanner has a child; banner keeps
        // that RecyclerView for the click.
        waitFor("the home banners") { banner = find(main.findViewById<View>(R.id.homeBanner)); (banner?.childCount ?: 0) > 0 }
        banner!!.getChildAt(0).performClick()
        val toPage = nextStarted(main)
        // The URL is read through H5Act.IntentOptions' extension on the intent and must be one of
        // the server's banner htmlUrl values.
        val url = with(H5Act.IntentOptions) { toPage.url }
        assertTrue(url in server.state().banners.map { it.htmlUrl })
        val page = launch<H5Act>(toPage)
        assertEquals(url, shadowOf(find<WebView>(page.window.decorView)!!).lastLoadedUrl)

        // A picture screen started with an empty JSON object only hosts the image dialog.
        PictureActivity.start(page, "{}")
        val pictures = launch<PictureActivity>(nextStarted(page))
        val images = arrayListOf("a", "b", "c").mapTo(ArrayList()) { server.httpUrl() + "mobile/static/img/picture-$it.png" }
        // Opens the browser at index 0, so the counter reads 1/3; setting item 1 must turn it to
        // 2/3.
        ImageViewUtil.toSeeBigPhoto(pictures, images, 0, pictures.findViewById<View>(R.id.gv)!!)
        val browser = ShadowDialog.getLatestDialog().window!!.decorView
        val pager = find<ViewPager>(browser)!!
        assertTrue("1/3" in texts(browser))
        pager.currentItem = 1
        assertTrue("2/3" in texts(browser))
        // The condition holds once the pager's last child holds a decoded image, which happens
        // after the second picture loads from the server.
        waitFor("the second image") { find<ImageView>(pager.getChildAt(pager.childCount - 1))?.drawable != null }

        // Robolectric decodes no media: the test puts the clip in place and reports it prepared, as the decoder would.
        val clip = File(main.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(4096)) }
        val player = Robolectric.buildActivity(PlayerActivity::class.java, Intent(main, PlayerActivity::class.java).putExtra("url", clip.path)).setup().get()
        val video = find<android.widget.VideoView>(player.findViewById<View>(R.id.videoView))!!
        assertEquals(clip.path, shadowOf(video).videoURIString)
        // Sets a 10000 ms duration before prepared fires. One right-key step must then put the
        // clip at 500 ms, a twentieth of that duration.
        shadowOf(video).setDuration(10000)
        shadowOf(video).onPreparedListener.onPrepared(null)
        // Idling runs whatever the prepared callback posted, after which the clip must be playing.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(video.isPlaying)
        val seek = find<SeekBar>(player.window.decorView)!!
        seek.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        assertEquals(500, video.currentPosition)
        // The play/pause control is the seek bar's first sibling, and its label changes to the
        // play sign while paused.
        val playPause = (seek.parent as ViewGroup).getChildAt(0) as TextView
        playPause.performClick()
        assertFalse(video.isPlaying)
        assertEquals("\u25B6", playPause.text)
        playPause.performClick()
        assertTrue(video.isPlaying)

        // VideoPlayActivity must play the imgpath clip at once, and a tap on the video must finish
        // it.
        val recorded = launch<VideoPlayActivity>(Intent(main, VideoPlayActivity::class.java).putExtra("imgpath", clip.path))
        val plain = recorded.findViewById<android.widget.VideoView>(R.id.videoView)!!
        assertTrue(plain.isPlaying)
        plain.performClick()
        assertTrue(recorded.isFinishing)
    }
}
