/*
 * Holds the logged-in user's profile as boxed fields with getters. Some security switches and the
 * mobile number also have setters, so local state can change after the object is filled. Every
 * boxed field may be null, so each Boolean must be null-checked before it is used in a condition.
 * The nested CustomerIdInfoVO holds the verified identity and stays null until filled.
 */
package io.orange.exchange.mvp.entity.response;

import androidx.annotation.Keep;

/**
 * The logged-in user: account (mobile or email), profile, security switches, identity-verification
 * state and roles (teacher, node, simulated trading).
 */
@Keep
public class UserInfo {
    private String userId;
    private String userCode;
    private String mobile;
    private String email;
    private String areaCode;
    private String nickName;
    private String icon;
    private String resume;
    /**
     * kycLevel is a string while realNameState is a boxed Integer. The two are stored apart, and
     * neither is derived from the other here.
     */
    private String kycLevel;
    private Integer realNameState;
    private String reason;
    /**
     * These Booleans are boxed, so an unset switch reads as null. Using one directly in an if
     * statement unboxes it and throws NullPointerException.
     */
    private Boolean mobileAuth;
    private Boolean emailAuth;
    private Boolean googleSecretAuth;
    private Boolean transPassState;
    private Boolean withdrawGoogleAuthIsOpen;
    private Boolean gestureEnable;
    private Boolean analogAuth;
    /**
     * This nested identity object stays null until it is filled.
     */
    private CustomerIdInfoVO customerIdInfoVO;
    private Boolean teacher;
    private Boolean node;

    public String getUserId() {
        return userId;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * mobile is the only contact field that has a setter. email and areaCode cannot be replaced
     * once filled.
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getNickName() {
        return nickName;
    }

    public String getIcon() {
        return icon;
    }

    public String getResume() {
        return resume;
    }

    public String getKycLevel() {
        return kycLevel;
    }

    public Integer getRealNameState() {
        return realNameState;
    }

    public String getReason() {
        return reason;
    }

    public Boolean getMobileAuth() {
        return mobileAuth;
    }

    /**
     * Each setter stores the given value as it is, null included, and nothing else changes with
     * it.
     */
    public void setMobileAuth(Boolean mobileAuth) {
        this.mobileAuth = mobileAuth;
    }

    public Boolean getEmailAuth() {
        return emailAuth;
    }

    public void setEmailAuth(Boolean emailAuth) {
        this.emailAuth = emailAuth;
    }

    public Boolean getGoogleSecretAuth() {
        return googleSecretAuth;
    }

    public void setGoogleSecretAuth(Boolean googleSecretAuth) {
        this.googleSecretAuth = googleSecretAuth;
    }

    public Boolean getTransPassState() {
        return transPassState;
    }

    public void setTransPassState(Boolean transPassState) {
        this.transPassState = transPassState;
    }

    public Boolean getWithdrawGoogleAuthIsOpen() {
        return withdrawGoogleAuthIsOpen;
    }

    public void setWithdrawGoogleAuthIsOpen(Boolean withdrawGoogleAuthIsOpen) {
        this.withdrawGoogleAuthIsOpen = withdrawGoogleAuthIsOpen;
    }

    public Boolean getGestureEnable() {
        return gestureEnable;
    }

    public void setGestureEnable(Boolean gestureEnable) {
        this.gestureEnable = gestureEnable;
    }

    public Boolean getAnalogAuth() {
        return analogAuth;
    }

    public CustomerIdInfoVO getCustomerIdInfoVO() {
        return customerIdInfoVO;
    }

    /**
     * Returns a boxed Boolean under an is-style name, so it can be null. Compare it with
     * Boolean.TRUE rather than unboxing it.
     */
    public Boolean isTeacher() {
        return teacher;
    }

    public Boolean isNode() {
        return node;
    }

    /**
     * The identity the user verified with.
     */
    @Keep
    public static class CustomerIdInfoVO {
        private String realName;
        private String surName;
        private String idCardNo;
        private String idCardType;
        private String national;

        public String getRealName() {
            return realName;
        }

        public String getSurName() {
            return surName;
        }

        /**
         * The card number and its type are stored as text, and no format check is done here.
         */
        public String getIdCardNo() {
            return idCardNo;
        }

        public String getIdCardType() {
            return idCardType;
        }

        public String getNational() {
            return national;
        }
    }

    /** Whether the user is an accepting (business) OTC merchant. */
    private Boolean acceptance;

    /**
     * Like isTeacher, this can return null, so avoid unboxing it directly.
     */
    public Boolean isAcceptance() {
        return acceptance;
    }
}
