/*
 * Decides, once the KYC permission list arrives, whether the user may trade otcTransOrder. onNext
 * builds an OTC, withdraw and contract flag table per setting level, then maps the user's own
 * level one step down. KYC_LEVEL_3 keeps its level only when realNameState is 2. A missing OTC
 * flag at that level opens the KYC limit popup, and trading one's own order is refused. Otherwise
 * it fetches the price for the order's goodsNo with a loading indicator. The result goes to a
 * BuySellPopupSubscriber, which receives this instance for its activity, order and side.
 */
package io.orange.exchange.mvp.ui.otc

import com.blankj.utilcode.util.ToastUtils
import io.orange.exchange.R
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.mvp.entity.response.KycInfo
import io.orange.exchange.mvp.entity.response.OtcTransOrder
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.UserManager
import kotlin.jvm.internal.Ref
import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

class KycCheckSubscriber(
        val activity: OTCNewAcytivity,
        val otcTransOrder: OtcTransOrder,
        private val buySellTypeRef: Ref.IntRef,
        rxErrorHandler: RxErrorHandler)
    : ErrorHandleSubscriber<ArrayList<KycInfo>>(rxErrorHandler) {

    override fun onNext(kycArr: ArrayList<KycInfo>) {
        // 各等级权限：[0]提现 [1]合约 [2]OTC
        val kyc0Lev = arrayOf(false, false, false)
        val kyc1Lev = arrayOf(false, false, false)
        val kyc2Lev = arrayOf(false, false, false)
        val kyc3Lev = arrayOf(false, false, false)
        // Entries of other setting types are ignored, and repeated entries for a level can only
        // set flags, never clear them.
        for (kyc in kycArr) {
            if (kyc.kycSettingType == "KYC_LEVEL_1") {
                if (kyc.withdraw == 1) kyc1Lev[0] = true
                if (kyc.contract == 1) kyc1Lev[1] = true
                if (kyc.otc == 1) kyc1Lev[2] = true
            } else if (kyc.kycSettingType == "KYC_LEVEL_2") {
                if (kyc.withdraw == 1) kyc2Lev[0] = true
                if (kyc.contract == 1) kyc2Lev[1] = true
                if (kyc.otc == 1) kyc2Lev[2] = true
            } else if (kyc.kycSettingType == "KYC_LEVEL_3") {
                if (kyc.withdraw == 1) kyc3Lev[0] = true
                if (kyc.contract == 1) kyc3Lev[1] = true
                if (kyc.otc == 1) kyc3Lev[2] = true
            } else if (kyc.kycSettingType == "KYC_LEVEL_0") {
                if (kyc.withdraw == 1) kyc0Lev[0] = true
                if (kyc.contract == 1) kyc0Lev[1] = true
                if (kyc.otc == 1) kyc0Lev[2] = true
            }
        }
        // 用户等级映射到权限配置等级；LEVEL_3 需实名状态为 2 才算 LEVEL_3
        var userKycLevel = "KYC_LEVEL_0"
        // Example: a KYC_LEVEL_2 user is checked against KYC_LEVEL_1 settings, while a null user
        // or unknown level stays at KYC_LEVEL_0.
        when(UserManager.getInstance().userInfo?.kycLevel) {
            "KYC_LEVEL_0" -> userKycLevel = "KYC_LEVEL_0"
            "KYC_LEVEL_1" -> userKycLevel = "KYC_LEVEL_0"
            "KYC_LEVEL_2" -> userKycLevel = "KYC_LEVEL_1"
            "KYC_LEVEL_3" -> {
                userKycLevel = "KYC_LEVEL_2"
                if (UserManager.getInstance().userInfo?.realNameState == 2) {
                    userKycLevel = "KYC_LEVEL_3"
                }
            }
        }
        // Only the OTC flag at index 2 decides here.
        if ((userKycLevel == "KYC_LEVEL_0" && !kyc0Lev[2])
           || (userKycLevel == "KYC_LEVEL_1" && !kyc1Lev[2])
           || (userKycLevel == "KYC_LEVEL_2" && !kyc2Lev[2])
           || (userKycLevel == "KYC_LEVEL_3" && !kyc3Lev[2])) {
                activity.showKycLimitPopup("")
                return
           }
        // This runs after the KYC gate, so a user without OTC permission sees the KYC popup even
        // on their own order.
        if (otcTransOrder.customerId == UserManager.getInstance().userId) {
            ToastUtils.showShort(activity.getString(R.string.no_yourself))
            return
        }
        // goodsNo must be set, since !! throws on null.
        activity.requestApi.getPriceByGoodsNo(otcTransOrder.goodsNo!!)
                .compose(RxUtils.RxTransformers.withLoading(activity, true))
                .map(ResponseDataFunction())
                .subscribe(BuySellPopupSubscriber(this, activity.appComponent.rxErrorHandler()))
    }

    /** The side chosen when the check started (2 buy, otherwise sell), read from the shared ref. */
    val buySellType: Int get() = buySellTypeRef.element
}
