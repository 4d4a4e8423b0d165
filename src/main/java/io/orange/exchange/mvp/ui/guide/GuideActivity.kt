/*
 * Shows a swipeable onboarding pager of three inflated guide pages, with a row of gray dots and a
 * highlight dot that slides as the pages scroll. initData fills viewList, and onCreate then hands
 * that list to the adapter, builds the dots and wires the listeners, so initData must have run
 * before onCreate reaches the adapter. The highlight's offset comes from the pixel gap between the
 * first two dots, which is measured once after layout. Tapping the skip area or the background of
 * the third page opens MainActivity and finishes this screen.
 */
package io.orange.exchange.mvp.ui.guide

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import butterknife.ButterKnife
import com.flyco.systembar.SystemBarHelper
import com.jakewharton.rxbinding3.view.clicks
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.maning.imagebrowserlibrary.transforms.DepthPageTransformer
import io.orange.exchange.MainActivity
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

class GuideActivity : BoxExActivity<IPresenter>() {

    companion object {
        /**
         * Builds a plain explicit intent for this screen with no extras.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, GuideActivity::class.java)
        }
    }
    private lateinit var viewList: ArrayList<View>
    /**
     * Pixel gap between the left edges of the first two dots; it stays 0 until the first layout
     * pass, so the highlight does not move before then.
     */
    private var distance: Int = 0

    private lateinit var oneDot: ImageView
    private lateinit var twoDot: ImageView
    private lateinit var threeDot: ImageView

    private lateinit var fourDot: ImageView
    override fun setupActivityComponent(appComponent: AppComponent) {
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_guide
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)
        ButterKnife.bind(this)
        (findViewById(R.id.in_viewpager) as ViewPager).adapter = ViewPagerAdapter(viewList)
        // The dots must exist before moveDots registers its layout listener, because that listener
        // reads the first two children of the dot row.
        addDots()
        moveDots()
        (findViewById(R.id.in_viewpager) as ViewPager).setPageTransformer(true, DepthPageTransformer())
    }

    private fun moveDots() {
        // Measure the spacing between two dots once the layout is done
        (findViewById(R.id.iv_light_dots) as ImageView).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Example: with each dot 20px wide plus the shared 40px right margin, the left
                // edges are 60px apart.
                distance = (findViewById(R.id.in_ll) as LinearLayout).getChildAt(1).left - (findViewById(R.id.in_ll) as LinearLayout).getChildAt(0).left
                (findViewById(R.id.iv_light_dots) as ImageView).viewTreeObserver.removeOnGlobalLayoutListener(this)
            }

        })
        (findViewById(R.id.in_viewpager) as ViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Position plus the fractional offset gives a continuous page index; with a
                // distance of 60, scrolling halfway from page 1 to page 2 gives 1.5 * 60 = 90px of
                // left margin.
                val _left = (position + positionOffset) * distance
                val cur = (findViewById(R.id.iv_light_dots) as ImageView).layoutParams as RelativeLayout.LayoutParams
                cur.leftMargin = _left.toInt()

                (findViewById(R.id.iv_light_dots) as ImageView).layoutParams = cur

                // The dot row is hidden on page index 3 and shown again on any other page;
                // onPageSelected repeats the same check.
                if (position == 3) {
                    (findViewById(R.id.rl_dots) as RelativeLayout).visibility = View.GONE
                }
                if (position != 3 && (findViewById(R.id.rl_dots) as RelativeLayout).visibility == View.GONE) {
                    (findViewById(R.id.rl_dots) as RelativeLayout).visibility = View.VISIBLE
                }
            }

            override fun onPageSelected(position: Int) {
                if (position == 3) {
                    (findViewById(R.id.rl_dots) as RelativeLayout).visibility = View.GONE
                }
                if (position != 3 && (findViewById(R.id.rl_dots) as RelativeLayout).visibility == View.GONE) {
                    (findViewById(R.id.rl_dots) as RelativeLayout).visibility = View.VISIBLE
                }
            }
        })
        (findViewById(R.id.rl_skip) as RelativeLayout).setOnClickListener(object : View.OnClickListener {
            // Skip goes straight to the main screen and finishes this one, so Back does not return
            // to the guide.
            override fun onClick(v: View?) {
                startActivity(MainActivity.newIntent(this@GuideActivity))
                finish()
            }
        })
    }

    /**
     * Pages over a fixed list of prebuilt views instead of creating them on demand, and uses each
     * view itself as its page key.
     */
    private class ViewPagerAdapter(private val viewList: ArrayList<View>)// 构造方法，参数是我们的页卡，这样比较方便。
        : PagerAdapter() {
        override fun getCount(): Int {
            return viewList.size// 获得页卡数
        }


        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // Identity works here because instantiateItem returns the view itself as the key.
            return view == `object`// 判断是否由对象生成界面
        }


        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The same View instance is reused every time; destroyItem detaches it so it can be
            // added again when the page comes back, since a view cannot have two parents.
            container.addView(viewList[position])
            return viewList[position]
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(viewList[position])
        }
    }

    private fun addDots() {
        oneDot = ImageView(this)
        oneDot.setImageResource(R.drawable.gray_dot)
        // One params object is shared by all three dots, which gives each of them a 40px right
        // margin.
        val ll = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        ll.setMargins(0, 0, 40, 0)
        (findViewById(R.id.in_ll) as LinearLayout).addView(oneDot, ll)
        twoDot = ImageView(this)
        twoDot.setImageResource(R.drawable.gray_dot)

        (findViewById(R.id.in_ll) as LinearLayout).addView(twoDot, ll)
        threeDot = ImageView(this)
        threeDot.setImageResource(R.drawable.gray_dot)

        (findViewById(R.id.in_ll) as LinearLayout).addView(threeDot, ll)
    }

    private fun setClickListener() {
        oneDot.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                (findViewById(R.id.in_viewpager) as ViewPager).currentItem = 0
            }
        })
        twoDot.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                (findViewById(R.id.in_viewpager) as ViewPager).currentItem = 1
            }
        })
        threeDot.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                (findViewById(R.id.in_viewpager) as ViewPager).currentItem = 2
            }

        })

    }


    override fun initData(savedInstanceState: Bundle?) {
        // Each guide layout is inflated without a parent so the pager can add it as a child, and
        // the order of viewList is the page order.
        viewList = arrayListOf()
        val guide1 = layoutInflater.inflate(R.layout.guide1, null)
        val guide2 = layoutInflater.inflate(R.layout.guide2, null)
        val guide3 = layoutInflater.inflate(R.layout.guide3, null)
        val ivBg = guide3.findViewById<View>(R.id.ivBg)
        // throttleFirst passes the first tap and drops further taps for 500ms, so a double tap
        // does not start MainActivity twice.
        ivBg.clicks()
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(Consumer {
                    startActivity(MainActivity.newIntent(this))
                    finish()
                })
        viewList.add(guide1)
        viewList.add(guide2)
        viewList.add(guide3)

    }

    override fun onStart() {
        super.onStart()
        // Makes the status bar transparent over the content each time the screen starts.
        SystemBarHelper.immersiveStatusBar(this, 0f);
    }
}
