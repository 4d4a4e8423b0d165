/*
 * Holds one push with a channel name and the same list shape under data or ticker, with getters
 * only; a reader uses whichever list is non-null. Each TickerBean is one entry whose values are
 * returned exactly as stored, with nothing computed here.
 */
package io.orange.exchange.websocket.response;

import java.util.ArrayList;

/**
 * A positions push; the list comes under "data" or under "ticker".
 */
public class SocketUserStorage {
    private String channel;
    private ArrayList<TickerBean> data;
    private ArrayList<TickerBean> ticker;

    public String getChannel() {
        return channel;
    }

    public ArrayList<TickerBean> getData() {
        return data;
    }

    public ArrayList<TickerBean> getTicker() {
        return ticker;
    }

    /**
     * Getters only, no setters. leveraged is an int and amount a double, while prices, profit and
     * loss, fee and interest are Strings, so any arithmetic on those needs parsing first.
     */
    public static class TickerBean {
        private String cfdCurrency;
        private double amount;
        private String depositAmount;
        private String positionPrice;
        private String profitAndLoss;
        private String cfdApplyType;
        private int leveraged;
        private String createTime;
        private String fee;
        private String interest;
        private String orderNo;
        private String teacherName;
        private String currentPrice;
        /**
         * currentPrice and prePrice are two independent strings; nothing in this class relates
         * them.
         */
        private String prePrice;

        public String getCfdCurrency() {
            return cfdCurrency;
        }

        public double getAmount() {
            return amount;
        }

        public String getDepositAmount() {
            return depositAmount;
        }

        public String getPositionPrice() {
            return positionPrice;
        }

        public String getProfitAndLoss() {
            return profitAndLoss;
        }

        public String getCfdApplyType() {
            return cfdApplyType;
        }

        public int getLeveraged() {
            return leveraged;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getFee() {
            return fee;
        }

        public String getInterest() {
            return interest;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public String getTeacherName() {
            return teacherName;
        }

        public String getCurrentPrice() {
            return currentPrice;
        }

        public String getPrePrice() {
            return prePrice;
        }
    }
}
