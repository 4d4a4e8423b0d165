/*
 * Holds one sent red packet as private fields exposed through getters only. Nothing in the class
 * writes them, so every value comes from outside filling.
 */
package io.orange.exchange.mvp.entity.response;

import androidx.annotation.Keep;

/**
 * One red packet the user sent: amounts and counts sent and received, status, and the share
 * link, cover and note of the packet.
 */
@Keep
public class LkRecordItem {
    /**
     * status and createTime are raw strings, and no status value is mapped or checked here.
     */
    private String status;
    private String createTime;
    /**
     * The amounts stay strings, so callers must parse or format them, and no rounding happens in
     * this class.
     */
    private String sendTotalAmount;
    private String receiveTotalAmount;
    /**
     * The counts are boxed Integers and may be null. Unboxing a null count throws
     * NullPointerException.
     */
    private Integer sendCount;
    private Integer receiveCount;
    private String link;
    private String cover;
    private String note;

    public String getStatus() {
        return status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getSendTotalAmount() {
        return sendTotalAmount;
    }

    public String getReceiveTotalAmount() {
        return receiveTotalAmount;
    }

    public Integer getSendCount() {
        return sendCount;
    }

    public Integer getReceiveCount() {
        return receiveCount;
    }

    public String getLink() {
        return link;
    }

    public String getCover() {
        return cover;
    }

    public String getNote() {
        return note;
    }
}
