/*
 * Builds one clickable title view per string and a single underline indicator for a MagicIndicator
 * navigator. Each title starts in the normal colour at 14 sp. The navigator's select and deselect
 * callbacks then switch it to 16 sp or back, while the base view changes its colour. A click
 * reports the index through whichever of the two listener types the caller passed, and the private
 * constructor makes every caller pick one of them.
 */
package io.orange.exchange.mvp.adapter

import android.content.Context
import android.util.TypedValue
import androidx.core.content.ContextCompat
import io.orange.exchange.R
import io.orange.exchange.callback.SimplePagerListener
import io.orange.exchange.callback.SimplePagerListerner
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

/**
 * Tab titles for a MagicIndicator: the selected title is drawn larger and in the selected colour;
 * tapping a title tells the host which page to show.
 */
class TextSizeTitleAdapter private constructor(
    context: Context?,
    private val titles: List<String>?
) : CommonNavigatorAdapter() {

    /**
     * At most one of these two fields is set, by the public constructor that ran; the other stays
     * null and its calls are skipped.
     */
    private var pagerListener: SimplePagerListener? = null
    private var pagerListerner: SimplePagerListerner? = null

    constructor(context: Context?, titles: List<String>?, listener: SimplePagerListener) : this(context, titles) {
        pagerListener = listener
    }

    constructor(context: Context?, titles: List<String>?, listener: SimplePagerListerner) : this(context, titles) {
        pagerListerner = listener
    }

    override fun getCount(): Int = titles?.size ?: 0

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        val titleView = object : SimplePagerTitleView(context) {
            override fun onSelected(index: Int, totalCount: Int) {
                super.onSelected(index, totalCount)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, SELECTED_TEXT_SIZE)
            }

            override fun onDeselected(index: Int, totalCount: Int) {
                super.onDeselected(index, totalCount)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, NORMAL_TEXT_SIZE)
            }
        }
        // titles?.get yields null for a null list; indexes come from getCount, so they stay within
        // the list's bounds.
        titleView.text = titles?.get(index)
        titleView.normalColor = ContextCompat.getColor(context, R.color.tab_title_normal)
        titleView.selectedColor = ContextCompat.getColor(context, R.color.tab_title_selected)
        titleView.setTextColor(titleView.normalColor)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, NORMAL_TEXT_SIZE)
        // The click only reports the index; this adapter changes no selection itself.
        titleView.setOnClickListener {
            pagerListener?.selectPage(index)
            pagerListener?.onPagerSelected(index)
            pagerListerner?.SimplePagerListerner(index)
        }
        return titleView
    }

    override fun getIndicator(context: Context): IPagerIndicator {
        val indicator = LinePagerIndicator(context)
        // Wrap mode sizes the line to the title text; 2 dp high with a 1 dp radius gives fully
        // rounded ends, about 6 px and 3 px at density 3.
        indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
        indicator.lineHeight = UIUtil.dip2px(context, 2.0).toFloat()
        indicator.roundRadius = UIUtil.dip2px(context, 1.0).toFloat()
        indicator.setColors(ContextCompat.getColor(context, R.color.tab_title_selected))
        return indicator
    }

    companion object {
        /**
         * Sizes are in sp, so they scale with the user's font setting; selection grows a title by
         * 2 sp.
         */
        private const val NORMAL_TEXT_SIZE = 14f
        private const val SELECTED_TEXT_SIZE = 16f
    }
}
