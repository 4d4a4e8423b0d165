/*
 * Holds a channel name and a candle list in one of two slots, both exposed through getters only.
 * DataBean is the candle type that SocketKLineForLoadMore and SocketSingleKLine reuse.
 */
package io.orange.exchange.websocket.response;

import java.util.ArrayList;

/**
 * A list of K-line candles; the list comes under "data" or under "ticker".
 */
public class SocketKLine {
    private String channel;
    private ArrayList<DataBean> data;
    private ArrayList<DataBean> ticker;

    public String getChannel() {
        return channel;
    }

    public ArrayList<DataBean> getData() {
        return data;
    }

    public ArrayList<DataBean> getTicker() {
        return ticker;
    }

    /**
     * Only time has a setter, so code can rewrite a candle's time while open, close, high, low and
     * volume stay as built. The high value is read through getHight.
     */
    public static class DataBean {
        private long time;
        private double open;
        private double close;
        private double hight;
        private double low;
        private double volume;

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public double getOpen() {
            return open;
        }

        public double getClose() {
            return close;
        }

        public double getHight() {
            return hight;
        }

        public double getLow() {
            return low;
        }

        public double getVolume() {
            return volume;
        }
    }
}
