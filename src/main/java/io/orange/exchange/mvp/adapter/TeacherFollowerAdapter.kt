/*
 * Binds a list of plain strings to item_teacher_follower rows. The same string is passed to
 * loadAvatar as the image source and is also written into the name, description, earning rate and
 * earning credit views.
 */
package io.orange.exchange.mvp.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.orange.exchange.R
import io.orange.exchange.utils.ImageViewUtil

class TeacherFollowerAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_teacher_follower) {
    override fun convert(helper: BaseViewHolder, item: String) {
        val ivTeacher = helper.getView<ImageView>(R.id.ivTeacher)
        ImageViewUtil.loadAvatar(mContext,ivTeacher,item)
        helper.setText(R.id.tvTeacherName,item)
        helper.setText(R.id.tvTeacherDesc,item)
        helper.setText(R.id.tvTotalEarningRate,item)
        helper.setText(R.id.tvTotalEarningCredit,item)


    }
}
