/*
 * Builds the content view and placement values for one step of a com.binioter.guideview guide
 * overlay. The view is a vertical column with a white text label above a down-arrow image, and
 * tapping it shows a short toast. The library calls getView for the view and reads the anchor, fit
 * position and offsets, which are fixed constants here.
 */
package io.orange.exchange.customview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.binioter.guideview.Component
import io.orange.exchange.R

class MutiComponent : Component {
    /**
     * Creates a new layout on every call, and the label is added before the image so the text sits
     * on top.
     */
    override fun getView(inflater: LayoutInflater): View {
        val ll = LinearLayout(inflater.context)
        val param =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        ll.orientation = LinearLayout.VERTICAL
        ll.layoutParams = param
        val tv = TextView(inflater.context)
        tv.text = "附件"
        tv.setTextColor(inflater.context.resources.getColor(R.color.white))
        tv.textSize = 20f
        val img = ImageView(inflater.context)
        img.setImageResource(R.mipmap.arrow_down_black)
        ll.removeAllViews()
        ll.addView(tv)
        ll.addView(img)
        // The listener is a stateless singleton, so every view built here shares the one instance.
        ll.setOnClickListener(GuideClickListener)
        return ll
    }

    object GuideClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            Toast.makeText(v.context, "引导层被点击了", Toast.LENGTH_SHORT).show()
        }
    }

    override fun getAnchor(): Int {
        return 2
    }

    override fun getFitPosition(): Int {
        return 32
    }

    override fun getXOffset(): Int {
        return 0
    }

    override fun getYOffset(): Int {
        return -30
    }
}
