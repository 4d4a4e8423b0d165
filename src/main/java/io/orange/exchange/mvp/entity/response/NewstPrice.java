/*
 * The pushed price sits one level down, so reading it takes getTicker() followed by
 * getMarketPrice().
 */
package io.orange.exchange.mvp.entity.response;

import androidx.annotation.Keep;

/**
 * Latest OTC market price pushed over the socket.
 */
@Keep
public class NewstPrice {
    private Ticker ticker;

    public Ticker getTicker() {
        return ticker;
    }

    @Keep
    public static class Ticker {
        /**
         * This is a boxed Double, so a missing price reads as null and must be checked before
         * unboxing.
         */
        private Double marketPrice;

        public Double getMarketPrice() {
            return marketPrice;
        }
    }
}
