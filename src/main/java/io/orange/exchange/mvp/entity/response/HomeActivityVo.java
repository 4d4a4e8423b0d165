/*
 * Holds a home-screen activity popup as boxed fields with getters only. Nothing in the class
 * writes them, so every value comes from outside filling and any of them may be null.
 */
package io.orange.exchange.mvp.entity.response;

import androidx.annotation.Keep;

/**
 * An activity popup offered on the home screen: its page, its image, and how long (seconds) it
 * stays hidden once shown.
 */
@Keep
public class HomeActivityVo {
    /**
     * This is a boxed Integer rather than int, so callers must check it for null before unboxing.
     */
    private Integer id;
    private String htmlUrl;
    private String imageUrl;
    private Integer disableHours;
    /**
     * This is a Long, not a long, so a missing value reads as null rather than zero.
     */
    private Long disableTime;

    public Integer getId() {
        return id;
    }

    public String getHtmlUrl() {
        return htmlUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Integer getDisableHours() {
        return disableHours;
    }

    public Long getDisableTime() {
        return disableTime;
    }
}
