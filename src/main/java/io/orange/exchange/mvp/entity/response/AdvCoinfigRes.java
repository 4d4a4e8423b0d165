/*
 * Read-only holder: its fields have getters but no setters or constructor arguments, so only
 * reflection can set them, and any absent field stays null.
 */
package io.orange.exchange.mvp.entity.response;

import androidx.annotation.Keep;

import java.util.List;

/**
 * Limits and settings for publishing an OTC advert: per-order and per-day amounts, the allowed
 * price float, the available balance and the payment methods the user has set up.
 */
@Keep
public class AdvCoinfigRes {
    private String singleGoodsMax;
    private String singleGoodsMin;
    /**
     * A boxed Double, unlike the string limits around it, so it may be null; unboxing a null into
     * a double throws.
     */
    private Double daySingleMax;
    private String upFloat;
    private String downFloat;
    private Double syAccount;
    /**
     * Null, not empty, when the key is absent, so callers check it before iterating.
     */
    private List<PaymentListBean> paymentList;

    public String getSingleGoodsMax() {
        return singleGoodsMax;
    }

    public String getSingleGoodsMin() {
        return singleGoodsMin;
    }

    public Double getDaySingleMax() {
        return daySingleMax;
    }

    public String getUpFloat() {
        return upFloat;
    }

    public String getDownFloat() {
        return downFloat;
    }

    public Double getSyAccount() {
        return syAccount;
    }

    public List<PaymentListBean> getPaymentList() {
        return paymentList;
    }

    /**
     * One payment method of the user: "01" bank card, "02" Alipay, "03" WeChat.
     */
    @Keep
    public static class PaymentListBean {
        private String paymentType;

        public String getPaymentType() {
            return paymentType;
        }
    }
}
