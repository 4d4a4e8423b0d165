// The stand-in exchange server (the real backend can't be had): the paths of OTC trading (OtcApi) —
// the coins traded OTC; the adverts, orders and quick trades are kept in OtcState.
package io.orange.exchange.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import io.orange.exchange.server.ExchangeServer.Handler;
import io.orange.exchange.server.ExchangeServer.Reply;
import io.orange.exchange.server.ExchangeServer.Req;
import java.util.Map;

final class OtcRoutes {
    private final ServerState state;

    OtcRoutes(ServerState state, Map<String, Handler> exact) {
        this.state = state;
        exact.put("ownotc/otc/currency/getOtcCurrencyList", this::currencies);
    }

    /** The coins traded OTC: USDT first, then the market's coins. */
    private Reply currencies(Req r) {
        JsonArray a = new JsonArray();
        a.add(currency(1, "USDT"));
        int id = 2;
        for (Market.Coin c : state.market.coins()) a.add(currency(id++, c.symbol));
        return Reply.ok(a);
    }

    private static JsonObject currency(int id, String symbol) {
        JsonObject o = new JsonObject();
        o.addProperty("currencyId", id);
        o.addProperty("symbol", symbol);
        o.addProperty("nameEn", symbol);
        return o;
    }
}
