/*
 * Holds one market-list coin as strings behind getters only, so every figure, including price and
 * change, must be parsed before any arithmetic is done.
 */
package io.orange.exchange.mvp.entity.response;

import androidx.annotation.Keep;

/**
 * A tradable coin of the market list: symbol, price and change, precisions and the allowed
 * leverages (comma separated).
 */
@Keep
public class MainCoin {
    private String symbol;
    private String price;
    private String change;
    private String usdtCnyPrice;
    /**
     * Both precisions arrive as text and must be parsed to numbers before use.
     */
    private String pricePrecise;
    private String amountPrecise;
    /**
     * This is one string, for example "10,20,50", so it must be split on commas to get each
     * allowed leverage.
     */
    private String leverage;

    public String getSymbol() {
        return symbol;
    }

    public String getPrice() {
        return price;
    }

    public String getChange() {
        return change;
    }

    public String getUsdtCnyPrice() {
        return usdtCnyPrice;
    }

    public String getPricePrecise() {
        return pricePrecise;
    }

    public String getAmountPrecise() {
        return amountPrecise;
    }

    public String getLeverage() {
        return leverage;
    }
}
