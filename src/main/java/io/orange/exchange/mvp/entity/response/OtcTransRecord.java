/*
 * Holds one transfer row as strings behind getters only. No type or status value is mapped here,
 * so callers must interpret the raw codes themselves.
 */
package io.orange.exchange.mvp.entity.response;

import androidx.annotation.Keep;

/**
 * One OTC account transfer record.
 */
@Keep
public class OtcTransRecord {
    private String time;
    private String symbol;
    private String amount;
    private String type;
    private String status;

    public String getTime() {
        return time;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getAmount() {
        return amount;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }
}
