/*
 * Formats signed market figures and styles TextView content. Numbers get a leading sign and either
 * the rise or the fall color. Compound drawables are swapped by resource id, and spans resize or
 * recolor chosen character ranges. Every method is stateless and works only on the view or string
 * passed in. Several methods read the precision from SharedPrefUtils under "usdtprecise", falling
 * back to 6. The later one-line functions forward to the core helpers unchanged, so changing a
 * core helper changes every name that maps to it.
 */
package io.orange.exchange.utils

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import kotlin.math.abs

import io.orange.exchange.R

object TextViewUtils {
    fun setTextRiseOrFallPercent(context: Context, textView: TextView, change: Double?) {
        // change must be non-null, because the !! throws NullPointerException otherwise. The sign
        // is written separately and the magnitude is scaled by 100, so -0.0123 gives "-", then the
        // formatted 1.23, then "%", in the fall color. A value of -0.0 counts as >= 0 and shows
        // "+".
        textView.text = "${if (change!! >= 0) "+" else "-"}${MoneyFormatter.formatFourDecimalsTruncated(abs(change) * 100)}%"
        textView.setTextColor(
            ContextCompat.getColor(context, if (change >= 0) R.color.rise else R.color.fall)
        )
    }

    fun setTextColorRiseOrFall(context: Context, textView: TextView, change: Double) {
        textView.setTextColor(
            ContextCompat.getColor(context, if (change >= 0) R.color.rise else R.color.fall)
        )
    }

    fun setTextRiseOrFall(context: Context, textView: TextView, profitAndLoss: String?) {
        if (profitAndLoss != null) {
            textView.setTextColor(
                ContextCompat.getColor(
                    context,
                    if (profitAndLoss.contains("-")) R.color.fall else R.color.rise
                )
            )
            textView.text =
                "${if (profitAndLoss.contains("-")) "" else "+"}${MoneyFormatter
                    .formatWithPrecision(profitAndLoss.toDouble(), SharedPrefUtils.getInt(context, "usdtprecise", 6))}"
        } else {
            textView.setTextColor(ContextCompat.getColor(context, R.color.rise))
            textView.text = "+${MoneyFormatter.formatWithPrecision(0.0, SharedPrefUtils.getInt(context, "usdtprecise", 6))}"
        }

    }

    fun setTextColor(context: Context?, textView: TextView, color: Int) {
        textView.setTextColor(
                ContextCompat.getColor(context!!, color))
    }

    /**
     * Zero counts as a rise and gets "+". A negative value gets no added sign because the
     * formatted negative value carries its own minus. Unlike setTextRiseOrFall4, this uses
     * formatFourDecimalsTruncated instead of the stored precision.
     */
    fun setTextRiseOrFall2(context: Context, textView: TextView, profitAndLoss: Double) {
        textView.setTextColor(
            ContextCompat.getColor(context, if (profitAndLoss >= 0) R.color.rise else R.color.fall)
        )
        textView.text =
            "${if (profitAndLoss >= 0) "+" else ""}${MoneyFormatter
                .formatFourDecimalsTruncated(profitAndLoss)}"

    }

    fun setTextRiseOrFall4(context: Context, textView: TextView, profitAndLoss: Double) {
        textView.setTextColor(
            ContextCompat.getColor(context, if (profitAndLoss >= 0) R.color.rise else R.color.fall)
        )
        textView.text =
            "${if (profitAndLoss >= 0) "+" else ""}${MoneyFormatter
                .formatWithPrecision(profitAndLoss, SharedPrefUtils.getInt(context, "usdtprecise", 6))}"

    }


    /**
     * An id of 0 clears all four compound drawables, not only the right one. setCompoundDrawables
     * draws with the drawable's current bounds, so the bounds are set to its minimum size first;
     * an unbounded drawable would take no space.
     */
    fun changeRightDrawable(tv: TextView, id: Int) {

        if (id == 0) {
            tv.setCompoundDrawables(null, null, null, null)
        } else {
            val right = tv.resources.getDrawable(id)
            right.setBounds(0, 0, right.minimumWidth, right.minimumHeight)
            tv.setCompoundDrawables(null, null, right, null)
        }
    }

    fun changeLeftDrawable(tv: TextView, id: Int) {

        if (id == 0) {
            tv.setCompoundDrawables(null, null, null, null)
        } else {
            val left = tv.resources.getDrawable(id)
            left.setBounds(0, 0, left.minimumWidth, left.minimumHeight)
            tv.setCompoundDrawables(left, null, null, null)
        }
    }

    /**
     * Unlike changeLeftDrawable there is no check for 0, so id must be a real drawable resource.
     * The right, top and bottom drawables are cleared.
     */
    fun changeLeftVisiable(tv: TextView, id: Int) {
        val left = tv.resources.getDrawable(id)
        left.setBounds(0, 0, left.minimumWidth, left.minimumHeight)
        tv.setCompoundDrawables(left, null, null, null)
    }

    /**
     * Compares after upper-casing both names, so "btc" and "BTC" match. If either side is null or
     * empty the result is false, so two empty names do not match.
     */
    fun coinNameIsSame(symbol1: String?, symbol2: String?): Boolean {
        return if (!symbol1.isNullOrEmpty() && !symbol2.isNullOrEmpty()) {
            symbol1.toUpperCase().contentEquals(symbol2.toUpperCase())
        } else {
            false
        }
    }

    /**
     * content must be non-empty, because for an empty string the span would start at -1, which
     * setSpan rejects. size is in dip because of the true flag on AbsoluteSizeSpan.
     */
    fun changeLastCharSize(conent: String, size: Int): Spannable {
        val spannableString = SpannableString(conent)
        spannableString.setSpan(
            AbsoluteSizeSpan(size, true),
            conent.length - 1,
            conent.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return spannableString
    }

    fun changeFirstCharSize(conent: String, size: Int): Spannable {
        val spannableString = SpannableString(conent)
        spannableString.setSpan(
            AbsoluteSizeSpan(size, true),
            0,
            1,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return spannableString
    }

    /**
     * start is inclusive and end is exclusive. For example, "12.5%" with start 4 and end 5 resizes
     * only the percent sign.
     */
    fun changeCharSize(content: String, start: Int, end: Int, size: Int): Spannable {
        val spannableString = SpannableString(content)
        spannableString.setSpan(
            AbsoluteSizeSpan(size, true),
            start,
            end,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return spannableString
    }

    /**
     * @param mContext
     * @param text                字符串
     * @param color               颜色id
     * @param startIndex          设置数字部分颜色的起始点
     * @param endIndex            设置数字部分颜色的终点
     */
    fun changeTextColor(
        mContext: Context?,
        text: String?,
        color: Int,
        startIndex: Int,
        endIndex: Int
    ): SpannableStringBuilder? {
        val msp = SpannableStringBuilder(text)
        // color is a resource id resolved to a color value here. mContext must be non-null because
        // of the !!.
        val colorValue = ContextCompat.getColor(mContext!!, color)
        val numberSpan = ForegroundColorSpan(colorValue)
        msp.setSpan(numberSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return msp
    }

    // The names the screens and adapters call for the helpers above.
    fun setChangeColor(context: Context, textView: TextView, change: Double) = setTextColorRiseOrFall(context, textView, change)

    fun setRateColor(context: Context, textView: TextView, rate: Double) = setTextColorRiseOrFall(context, textView, rate)

    fun setProfitColor(context: Context, textView: TextView, profit: Double) = setTextColorRiseOrFall(context, textView, profit)

    fun setPnlColor(context: Context, textView: TextView, pnl: Double) = setTextColorRiseOrFall(context, textView, pnl)

    fun setChangeText(context: Context, textView: TextView, change: Double?) = setTextRiseOrFallPercent(context, textView, change)

    fun setRatioText(context: Context, textView: TextView, ratio: Double?) = setTextRiseOrFallPercent(context, textView, ratio)

    fun setPnlText(context: Context, textView: TextView, pnl: Double) = setTextRiseOrFall4(context, textView, pnl)

    fun setTextColorRes(context: Context?, textView: TextView, color: Int) = setTextColor(context, textView, color)

    /**
     * setIcon places the drawable on the left, while the five names below it place it on the
     * right. All of them clear every compound drawable when id is 0.
     */
    fun setIcon(tv: TextView, id: Int) = changeLeftDrawable(tv, id)

    fun setDrawable(tv: TextView, id: Int) = changeRightDrawable(tv, id)

    fun setDrawableIcon(tv: TextView, id: Int) = changeRightDrawable(tv, id)

    fun setCompoundDrawable(tv: TextView, id: Int) = changeRightDrawable(tv, id)

    fun setRightIcon(tv: TextView, id: Int) = changeRightDrawable(tv, id)

    fun setDrawableRightClick(tv: TextView, id: Int) = changeRightDrawable(tv, id)

    /** A background resource, or none for 0. */
    fun setBackgroundRes(view: View, resId: Int) = view.setBackgroundResource(resId)

    /**
     * The five names below all return the builder produced by changeTextColor, with the same index
     * rules.
     */
    fun colorRange(context: Context?, text: String?, color: Int, startIndex: Int, endIndex: Int) =
        changeTextColor(context, text, color, startIndex, endIndex)

    fun getSpannableText(context: Context?, text: String?, color: Int, startIndex: Int, endIndex: Int) =
        changeTextColor(context, text, color, startIndex, endIndex)

    fun highlightText(context: Context?, text: String?, color: Int, startIndex: Int, endIndex: Int) =
        changeTextColor(context, text, color, startIndex, endIndex)

    fun partSpecialColor(context: Context?, text: String?, color: Int, startIndex: Int, endIndex: Int) =
        changeTextColor(context, text, color, startIndex, endIndex)

    fun setColorSpan(context: Context?, text: String?, color: Int, startIndex: Int, endIndex: Int) =
        changeTextColor(context, text, color, startIndex, endIndex)
}
