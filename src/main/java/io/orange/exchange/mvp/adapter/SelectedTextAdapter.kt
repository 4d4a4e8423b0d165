/*
 * Binds multiple values, such as leverage choices, to labels with an "X" suffix and highlights the
 * one equal to the current selection passed in at construction. The highlight color depends on the
 * night-mode preference.
 */
package io.orange.exchange.mvp.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.orange.exchange.R
import io.orange.exchange.utils.FontUtils
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences

/**
 * mutitype is the current selection and may already end in "X". When it is null, no row is
 * highlighted.
 */
class SelectedTextAdapter(private val mutitype: String?) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_select_mutiple_new_new) {


    override fun convert(helper: BaseViewHolder, item: String) {
        FontUtils.setDinMedium(helper.getView<TextView>(R.id.tvMultiple), mContext)
        // Items are stored without the suffix, so item "20" is shown as "20X".
        helper.setText(R.id.tvMultiple, item + "X")
        // The match is an exact comparison after removing "X", so with mutitype "20X" only item "20"
        // gets the highlight color.
        if (mutitype != null && mutitype.replace("X", "") == item) {
            if (UserSharedPreferences.getInstance().isNightVersion()) {
                helper.getView<TextView>(R.id.tvMultiple).setTextColor(mContext.resources.getColor(R.color.white_3b_night))
            } else {
                helper.getView<TextView>(R.id.tvMultiple).setTextColor(mContext.resources.getColor(R.color.white_3b))
            }
        } else {
            // Non-matching rows are reset to the normal color so a recycled label does not stay
            // highlighted.
            helper.getView<TextView>(R.id.tvMultiple).setTextColor(mContext.resources.getColor(R.color.hangup_text))
        }
    }
}
