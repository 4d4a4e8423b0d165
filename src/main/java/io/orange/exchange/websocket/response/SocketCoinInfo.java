/*
 * Holds one ticker push in one of two slots, data or ticker. Both slots are read-only and stay
 * null unless filled by whatever builds the object, so a reader checks both.
 */
package io.orange.exchange.websocket.response;

/**
 * A coin ticker push; the ticker comes under "data" or under "ticker".
 */
public class SocketCoinInfo {
    private TickerBean data;
    private TickerBean ticker;

    public TickerBean getData() {
        return data;
    }

    public TickerBean getTicker() {
        return ticker;
    }

    /**
     * Every field except price has a setter, so price keeps the value it was built with while the
     * others can be overwritten. Setting priceString never changes price, and setting price never
     * changes priceString.
     */
    public static class TickerBean {
        private String symbol;
        private double price;
        private String priceString;
        private double change;
        private double newchange;
        private double usdtCnyPrice;

        public String getSymbol() {
            return symbol;
        }

        public void setSymbol(String symbol) {
            this.symbol = symbol;
        }

        public double getPrice() {
            return price;
        }

        public String getPriceString() {
            return priceString;
        }

        public void setPriceString(String priceString) {
            this.priceString = priceString;
        }

        public double getChange() {
            return change;
        }

        public void setChange(double change) {
            this.change = change;
        }

        public double getNewchange() {
            return newchange;
        }

        public void setNewchange(double newchange) {
            this.newchange = newchange;
        }

        public double getUsdtCnyPrice() {
            return usdtCnyPrice;
        }

        public void setUsdtCnyPrice(double usdtCnyPrice) {
            this.usdtCnyPrice = usdtCnyPrice;
        }
    }
}
