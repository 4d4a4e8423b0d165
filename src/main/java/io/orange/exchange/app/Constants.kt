/*
 * Holds the app's shared constants: a server base URL, preference and cache key names, wallet
 * ledger change type strings, order status strings, integer response codes and cipher settings.
 * Everything sits in the companion object of an interface, so Kotlin callers read them as
 * Constants.NAME. Because each is a const val, its value is copied into calling code at compile
 * time, so changing one means recompiling every module that uses it. Several names hold identical
 * values, so code that matches a server value cannot tell those names apart.
 */
package io.orange.exchange.app

interface Constants {

    companion object Companion {
        /**
         * The trailing slash lets relative endpoint paths be appended after mobile/ without adding
         * a separator.
         */
        const val BASE_URL = "https://mobile-api.example/mobile/"


        const val HOST_KEY = "orangex_host"


        const val FIRST_INSTALL_FLAG: String = "is_first_install"

        const val SPARK_TAG: String = "spark"

        //国际化
        const val LOCALE_LANGUAGE_KEY = "locale_language"

        const val LOCALE_COUNTRY_KEY = "locale_country"

        //广告展示时间
        const val AD_SHOW_TIME = "adShowTime"

        const val SET_ALIAS_FLAG = "isSetAlias"

        //缓存用户信息
        const val USER_INFO_CACHE_KEY = "cache_user_info"

        //登录信息
        const val LOGIN_ACCOUNT_KEY = "boexexloginaccount"
        const val LOGIN_PWD_KEY = "boexexloginpwd"
        const val LOGIN_LOCK_KEY = "boexexloginlock"
        const val COMMON_TAG = "common"

        const val SLIDE_CODE_PATH = "slidecode/index"

        //钱包账变
        const val RECHARGE_TYPE = "RECHARGE" //充值

        /**
         * Ledger type strings are compared to server values character for character, so case and
         * underscores must match exactly; C2C_SELL_TYPE further down, for example, is C2CSELL with
         * no underscore.
         */
        const val WITHDRAW_TYPE = "WITHDRAW" //提现

        const val WITHDRAW_FAILED_TYPE = "WITHDRAW_FAILED" //提现 失败返回

        const val AWARD_TYPE = "AWARD" //奖励

        const val CFD_RATE_IN_TYPE = "CFD_RATE_IN" //CFD资金费，进账

        const val CFD_RATE_OUT_TYPE = "CFD_RATE_OUT" //CFD资金费，出账

        /**
         * Equal to CODE_211_ALT further down, so either name matches the same value.
         */
        const val CODE_211 = 211

        const val MODIFY_CUT_TYPE = "MODIFY_CUT" //系统减动账

        const val CODE_208 = 208

        const val OTC_BUY_TYPE = "OTC_BUY" //OTC买入

        const val CFD_PENDING_FROZEN_TYPE = "CFD_PENDING_FROZEN" //CFD合约挂单冻结

        const val CFD_TEACHER_REBATE_TYPE = "CFD_TEACHER_REBATE" //跟单老师抽佣

        const val FOLLOW_INVITE_REBATE_TYPE = "FOLLOW_INVITE_REBATE" //跟单奖励邀请返点

        const val CFD_TRANSFER_COIN_TO_CFD_TYPE = "CFD_TRANSFER_COIN_TO_CFD" //现货 > U合约金额

        const val CFD_UNWIND_REPAY_TYPE = "CFD_UNWIND_REPAY" //合约还款——合约账户

        const val CFD_UNWIND_REPAY_PROFITANDLOSS_TYPE =
            "CFD_UNWIND_REPAY_PROFITANDLOSS" //合约还款——收益/亏损

        const val PENDING_FROZEN_TYPE = "PENDING_FROZEN" //挂单冻结

        const val CFD_FUND_FEE_TYPE = "CFD_FUND_FEE" //资金费

        const val CFD_FIXED_FUND_FEE_TYPE = "CFD_FIXED_FUND_FEE" //资金费，固定账户

        /**
         * ZERO_CODE and ONE_CODE share their values with CODE_0, CODE_1 and CODE_1_ALT further
         * down, so any of these names compares equal to the same integer.
         */
        const val ZERO_CODE = 0

        const val ONE_CODE = 1

        const val TWO_CODE = 2

        const val THREE_CODE = 3

        const val FOUR_CODE = 4

        const val FIVE_CODE = 5

        const val SIX_CODE = 6

        const val SEVEN_CODE = 7

        const val EIGHT_CODE = 8

        const val TEN_CODE = 10

        const val EXPLODE_PROFIT_TYPE = "EXPLODE_PROFIT" //合约爆仓结算（收益）

        const val EXPLODE_LOSE_TYPE = "EXPLODE_LOSE" //合约爆仓结算（亏损）

        const val CFD_EX_FEE_TYPE = "CFD_EX_FEE" //手续费

        const val CFD_TRANSFER_COIN_TO_FIXED_TYPE =
            "CFD_TRANSFER_COIN_TO_CFD_FIXED" //现货 > U 固定合约

        const val CFD_EX_UNWIND_FEE_TYPE = "CFD_EX_UNWIND_FEE" //合约平仓手续费

        const val CFD_TRANSFER_FIXED_TO_COIN_TYPE =
            "CFD_TRANSFER_CFD_FIXED_TO_COIN" //U 固定合约 > 现货

        const val CFD_TRANSFER_CFD_TO_COIN_TYPE =
            "CFD_TRANSFER_CFD_TO_COIN" //U 合约 > 现货

        const val CFD_OTHER_TYPE = "CFD_OTHER" // 其他

        const val PENDING_FROZEN_OUT_TYPE = "PENDING_FROZEN_OUT" //挂单出

        const val MODIFY_ADD_TYPE = "MODIFY_ADD"//系统加动账

        const val MODIFY_CUT_FROZEN_TYPE = "MODIFY_CUT_FROZEN" //系统减冻结

        const val MODIFY_ADD_FROZEN_TYPE = "MODIFY_ADD_FROZEN" //系统加冻结

        const val TRANSFER_COIN_TO_OTC_TYPE = "TRANSFER_COIN_TO_OTC" // 币币转 otc

        const val TRANSFER_OTC_TO_COIN_TYPE = "TRANSFER_OTC_TO_COIN" // otc 转 币币

        const val LIMIT_EX_FEE_TYPE = "LIMIT_EX_FEE" //限价单费用

        const val LIMIT_EX_FEE_OUT_TYPE = "LIMIT_EX_FEE_OUT" //限价单出账

        const val CFD_TEACHER_REBATE_ADD_TYPE =
            "CFD_FOR_TEACHER_REBATE_ADD" //跟单老师收到佣金入账

        const val CFD_FOR_TEACHER_REBATE_TYPE = "CFD_FOR_TEACHER_REBATE" //老师抽佣（出账）

        /**
         * Holds the same string as OTC_BUY_TYPE, so a when branch on either name matches exactly
         * the same ledger entries.
         */
        const val OTC_BUY_ALT_TYPE = "OTC_BUY" //otc 购买账变类型

        const val OTC_APAY_BUY_SUCCESS_TYPE = "OTC_APAY_BUY_SUCCESS" // 法币购买成功
        const val OWN_OTC_SALE_SUCCESS_TYPE = "OWN_OTC_SALE_SUCCESS"//出售成功
        const val OWN_OTC_BUY_SUCCESS_TYPE = "OWN_OTC_BUY_SUCCESS" //买入成功

        const val C2C_SELL_TYPE = "C2CSELL" // c2c 卖出账变类型

        const val C2C_SELL_FROZEN_TYPE = "C2C_SELL_FROZEN" // c2c 下单冻结

        const val C2C_CANCEL_FROZEN_TYPE = "C2C_CANCEL_FROZEN" // c2c 取消订单

        //红包账变类型
        const val RED_ENVELOPE_SEND_TYPE = "RED_ENVELOPE_SEND" // 发红包

        const val RED_ENVELOPE_RECEIVE_TYPE = "RED_ENVELOPE_RECEIVE" // 领红包

        const val RED_ENVELOPE_RETURN_TYPE = "RED_ENVELOPE_RETURN" // 过期红包退还

        const val ADMIN_ROLE = "ADMIN"

        const val PREFIX_CCCBTC = "_cccbtc_" // spf 前缀

        const val SECRET_SALT = "SALT_PLACEHOLDER"  // 盐

        //trade type
        const val BIZ_SYSTEM_CUT = "MODIFY_SYSTEM_CUT"  //系统减动账

        const val BIZ_SYSTEM_CUT_FROZEN = "MODIFY_SYSTEM_CUT_FROZEN"  //系统减冻结

        const val BIZ_SYSTEM_OTHER = "MODIFY1_SYSTEM_OTHER"  //系统其他动账

        const val BIZ_SYSTEM_ADD_FROZEN = "MODIFY_SYSTEM_ADD_FROZEN"  //系统加冻结

        //订单状态
        const val STATUS_ZERO_A = "0" //0-待付款

        /**
         * The status strings reuse "0", "1" and "2" under several names (ZERO_A/B/C, ONE_A/B/C,
         * TWO_A/B). Their meaning therefore depends on which field is being compared, not on which
         * name is used.
         */
        const val STATUS_ONE_B = "1" //1-已付款

        const val STATUS_TWO_A = "2" //2-已取消

        const val STATUS_ZERO_B = "0" //0-待付款

        const val STATUS_ONE_C = "1" //1-已付款

        const val STATUS_THREE = "3" //3-已完成

        const val STATUS_FOUR = "4" //4-申诉中

        const val STATUS_FIVE = "5" //5-申诉驳回

        const val STATUS_SIX = "6" //6-平仓中

        const val STATUS_SEVEN = "7" //7-下单中

        /**
         * Per their comments, STATUS_ZERO_C, STATUS_ONE_A and STATUS_TWO_B describe a time-range
         * filter (unlimited, intraday, outside the day) rather than an order state.
         */
        const val STATUS_ZERO_C = "0" //0 不限

        const val STATUS_EIGHT = "8" //8-待释放

        const val STATUS_ONE_A = "1" //1 日内

        const val STATUS_NINE = "9" //9-待标记

        const val STATUS_TWO_B = "2" //2 日外

        /**
         * CODE_0, CODE_1 and CODE_1_ALT repeat ZERO_CODE and ONE_CODE, and CODE_1 equals
         * CODE_1_ALT.
         */
        const val CODE_0 = 0

        const val CODE_1 = 1

        const val CODE_1_ALT = 1

        const val CODE_401 = 401 //接口code 401

        const val CODE_83 = 83

        const val CODE_41 = 41

        const val CODE_211_ALT = 211

        // Firebase 应用 ID
        const val FIREBASE_APP_ID = "FIREBASE_APP_ID_PLACEHOLDER"

        // 加密 key
        const val SEED_TOKEN_A = "TIDA17Ho"

        const val SEED_TOKEN_B = "IDAwpEG0"

        /**
         * This JCA transformation string selects DES in CBC mode with PKCS5 padding. That cipher
         * takes an 8-byte key and an 8-byte IV and produces output in multiples of 8 bytes.
         */
        const val CIPHER_TRANSFORMATION = "DES/CBC/PKCS5Padding" // 加密算法

        /**
         * CIPHER_TEXT_A and CIPHER_TEXT_B start with the same long run of characters and differ
         * only in their latter part, so they must be compared in full to tell them apart.
         */
        const val CIPHER_TEXT_A = "KCnrhkDA89SMuOJ4nsDYqtrhmxO0ifRqz34PICOcnqo9CV8zDpgsqzceCQx+AU6WTKobG3a/wv/64dt2TLIN3Zh0IFerykXlPZyTLTll+NdgAPIHDo55/cZvtoKAEfpeX9dzcQZ/bo23a24LN+ubgwyBigcYY+EKSzM+R3boA/w456HRVLYky6ohxbPsWcQ0HP+A1wgfu8oespaebtlY2gI46kd6muJe9Vy9NIk2y9f3LcWREj30F3Y8pAiocHqu9qYeFoRiiKZoGQhNNMsCZRFbvcBHOqzVi5vAO4jAIamGhh+ByqAB6VdpgRQsHtqA5h9pqKRiOifl0wppy8S6fA=="

        const val CIPHER_TEXT_B = "KCnrhkDA89SMuOJ4nsDYqtrhmxO0ifRqz34PICOcnqo9CV8zDpgsqzceCQx+AU6WTKobG3a/wv/64dt2TLIN3Zh0IFerykXlPZyTLTll+NdgAPIHDo55/cZvtoKAEfpeX9dzcQZ/bo23a24LN+ubgwyBigcYY+EKSzM+R3boA/xIqR63EFg9QUh3UyGqfngSAnwjfUc8rpqs48ikH8VxE0mS6lXy3nSagT7lvqMN1G7C4HAtNM4pRkgHBfB0n/uII60BzxhLZHuywJ94YA4Po/emWOJ8IiydIPFbIEOGiaQKwekVj7+7RzH/yGFk95FgfKd0jWGDS6MQawzeqLHJ3A=="
    }
}
