/*
 * Each slot holds one SocketKLine.DataBean rather than a list. The class is read-only, and either
 * slot may be null.
 */
package io.orange.exchange.websocket.response;

/**
 * One live K-line candle; it comes under "ticker" or under "data".
 */
public class SocketSingleKLine {
    private String channel;
    private SocketKLine.DataBean data;
    private SocketKLine.DataBean ticker;

    public String getChannel() {
        return channel;
    }

    public SocketKLine.DataBean getData() {
        return data;
    }

    public SocketKLine.DataBean getTicker() {
        return ticker;
    }
}
