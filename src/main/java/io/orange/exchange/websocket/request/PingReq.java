/*
 * Holds one ping string, its only field, set by the constructor.
 */
package io.orange.exchange.websocket.request;

public class PingReq {
    private String ping;

    public PingReq(String ping) {
        this.ping = ping;
    }
}
