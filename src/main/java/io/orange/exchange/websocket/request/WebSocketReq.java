/*
 * Plain holder with public fields and no logic; every field is a String and may stay null.
 */
package io.orange.exchange.websocket.request;

/**
 * A channel subscription message. coinName and kLineTime are kept with the request so the
 * subscription can be sent again after a reconnect.
 */
public class WebSocketReq {
    public String event;
    public String channel;
    public String token;
    public String coinName;
    public String kLineTime;
}
