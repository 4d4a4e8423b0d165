/*
 * Plain public fields with no logic; from and to are strings, not numbers.
 */
package io.orange.exchange.websocket.request;

/**
 * Asks for the K-line candles of a channel between from and to.
 */
public class WebSocketKlineHistoryReq {
    public String event;
    public String channel;
    public String from;
    public String to;
}
