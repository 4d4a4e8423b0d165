/*
 * The outer class holds nothing; its nested TickerBean has a single read-only string.
 */
package io.orange.exchange.websocket.response;

public class SocketContractAccount {
    public static class TickerBean {
        private String usableAmount;

        public String getUsableAmount() {
            return usableAmount;
        }
    }
}
