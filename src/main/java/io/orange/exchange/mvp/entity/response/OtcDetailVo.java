/*
 * Carries an OTC code as text. The constructor stores it unchanged and there is no setter, so the
 * value is fixed for the life of each event.
 */
package io.orange.exchange.mvp.entity.response;

/**
 * Event posted when the server answers an OTC request with one of its OTC codes; orderNum carries
 * that code as text ("" for the codes that are not told apart).
 */
public class OtcDetailVo {
    private String orderNum;

    public OtcDetailVo(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getOrderNum() {
        return orderNum;
    }
}
