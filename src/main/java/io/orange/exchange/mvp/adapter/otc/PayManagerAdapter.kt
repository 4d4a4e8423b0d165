/*
 * Binds each saved OTC payment method (OtcPayAway) into an item_pay_manager row showing the
 * account, an opened or cancelled label and a switch that mirrors enable. paymentType "01" shows
 * the item's bankName, while "02" and "03" show fixed Alipay and WeChat labels, each with its own
 * icon. Enabled rows get a background per type, and disabled rows all share one. Taps on rlrlll go
 * to the adapter's child-click listener.
 */
package io.orange.exchange.mvp.adapter.otc

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kyleduo.switchbutton.SwitchButton

import io.orange.exchange.R
import io.orange.exchange.mvp.entity.response.OtcPayAway

class PayManagerAdapter :
        BaseQuickAdapter<OtcPayAway, BaseViewHolder>(R.layout.item_pay_manager) {
    override fun convert(helper: BaseViewHolder, item: OtcPayAway) {

        helper.addOnClickListener(R.id.rlrlll)
        helper.setText(R.id.tvCardNo, item.account)

        helper.setText(R.id.tvCardNo, item.account)
        val mIvLogo = helper.getView<ImageView>(R.id.ivBankIcon)
        helper.getView<TextView>(R.id.tvisopen).text =
        if(item.enable){
            mContext.getString(R.string.hasopened)
        }else{
            mContext.getString(R.string.hascanld)
        }
        // With zero duration, setChecked jumps straight to the bound state, so a recycled row does
        // not visibly slide its switch.
        helper.getView<SwitchButton>(R.id.switchButtonWithdraw).setAnimationDuration(0L)
        helper.getView<SwitchButton>(R.id.switchButtonWithdraw).setChecked(item.enable)


        // Name and icon are chosen per type in both branches; only the enabled branch also picks a
        // type-specific row background.
        if(item.enable == true){
            //支付设置开启 则是彩色 否则灰色
            when(item.paymentType){
                "01"->{
                    helper.setText(R.id.tvBankName,item.bankName)

                    mIvLogo.setBackgroundResource(R.mipmap.icon_otc_bank)
                    helper.setBackgroundRes(R.id.llRootView,R.drawable.pay_bankcardbg)
                }
                "02"->{
                    helper.setText(R.id.tvBankName,"支付宝")
                    mIvLogo.visibility = View.VISIBLE

                    mIvLogo.setBackgroundResource(R.mipmap.icon_otc_alipay)
                    helper.setBackgroundRes(R.id.llRootView,R.drawable.pay_alipaybg)
                }
                "03"->{
                    helper.setText(R.id.tvBankName,"微信")
                    mIvLogo.visibility = View.VISIBLE

                    mIvLogo.setBackgroundResource(R.mipmap.icon_otc_wechat)
                    helper.setBackgroundRes(R.id.llRootView,R.drawable.pay_wechatbg)
                }
            }
        }else{
            when(item.paymentType){
                "01"->{
                    helper.setText(R.id.tvBankName,item.bankName)
                    mIvLogo.setBackgroundResource(R.mipmap.icon_otc_bank)
                }
                "02"->{
                    helper.setText(R.id.tvBankName,"支付宝")
                    mIvLogo.visibility = View.VISIBLE
                    mIvLogo.setBackgroundResource(R.mipmap.icon_otc_alipay)
                }
                "03"->{
                    helper.setText(R.id.tvBankName,"微信")
                    mIvLogo.visibility = View.VISIBLE
                    mIvLogo.setBackgroundResource(R.mipmap.icon_otc_wechat)
                }
            }

            // This sits after the when, so every disabled row gets it whatever its paymentType,
            // including one no branch matched.
            helper.setBackgroundRes(R.id.llRootView,R.drawable.pay_unbindbg)
        }

    }
}
