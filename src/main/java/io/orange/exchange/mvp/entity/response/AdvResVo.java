/*
 * Read-only for callers: private fields with getters only, so values come from deserialization and
 * unset fields are null.
 */
package io.orange.exchange.mvp.entity.response;

import androidx.annotation.Keep;

/**
 * An OTC advert of the user (type "1" buy, otherwise sell), as listed and as edited again.
 */
@Keep
public class AdvResVo {
    private String id;
    private String status;
    private String symbol;
    /**
     * A string compared against "1"; any other value, null included, falls on the sell side of the
     * class rule.
     */
    private String type;
    /**
     * Prices and amounts are strings; parsing them, for example with BigDecimal, keeps their
     * decimal digits exact.
     */
    private String price;
    private String priceType;
    private String quantity;
    private String completeQuantity;
    private String minAmount;
    private String comment;
    private String paymentType;
    /**
     * Boxed, so it is null when absent; Boolean.TRUE.equals treats that as false, while plain
     * unboxing throws.
     */
    private Boolean needAccountStatement;
    private String createTime;

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceType() {
        return priceType;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getCompleteQuantity() {
        return completeQuantity;
    }

    public String getMinAmount() {
        return minAmount;
    }

    public String getComment() {
        return comment;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public Boolean getNeedAccountStatement() {
        return needAccountStatement;
    }

    public String getCreateTime() {
        return createTime;
    }
}
