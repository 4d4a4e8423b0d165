/*
 * Has the same shape as SocketKLine, but every field has a setter, so code can build one by
 * copying the channel and lists out of a SocketKLine. setData and setTicker store the list
 * reference they are given.
 */
package io.orange.exchange.websocket.response;

import java.util.ArrayList;

/**
 * Candles of an earlier period, reposted from a SocketKLine that is not a full refresh.
 */
public class SocketKLineForLoadMore {
    private String channel;
    private ArrayList<SocketKLine.DataBean> data;
    private ArrayList<SocketKLine.DataBean> ticker;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public ArrayList<SocketKLine.DataBean> getData() {
        return data;
    }

    public void setData(ArrayList<SocketKLine.DataBean> data) {
        this.data = data;
    }

    public ArrayList<SocketKLine.DataBean> getTicker() {
        return ticker;
    }

    public void setTicker(ArrayList<SocketKLine.DataBean> ticker) {
        this.ticker = ticker;
    }
}
