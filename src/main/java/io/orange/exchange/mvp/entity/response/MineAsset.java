/*
 * Holds one asset card that is built through its constructor rather than filled from outside. The
 * amounts stay strings, and only hide can change afterwards, through setHide.
 */
package io.orange.exchange.mvp.entity.response;

import androidx.annotation.Keep;

/**
 * One account card of the "mine" screen: total, available and frozen amounts, whether amounts are
 * hidden, and the account type (0 spot, 1 contract, 2 fixed contract, 3 OTC).
 */
@Keep
public class MineAsset {
    private String totalAmount;
    private String ableAmount;
    private String freezeAmount;
    /**
     * hide is the one mutable field. Flipping it through setHide lets the same card be shown with
     * its amounts hidden or visible, without rebuilding the object.
     */
    private boolean hide;
    private int type;

    /**
     * Takes every field at once and does no checks, so null or empty amounts are stored exactly as
     * given.
     */
    public MineAsset(String totalAmount, String ableAmount, String freezeAmount, boolean hide, int type) {
        this.totalAmount = totalAmount;
        this.ableAmount = ableAmount;
        this.freezeAmount = freezeAmount;
        this.hide = hide;
        this.type = type;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getAbleAmount() {
        return ableAmount;
    }

    public String getFreezeAmount() {
        return freezeAmount;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public int getType() {
        return type;
    }
}
