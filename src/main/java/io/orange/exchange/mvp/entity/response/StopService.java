/*
 * Holds announced service stops as a list of Result entries. Each entry has a title and a start
 * and an end Time, and each Time wraps an ISO text value.
 */
package io.orange.exchange.mvp.entity.response;

import androidx.annotation.Keep;

import java.util.List;

/**
 * Announced service stops: each with a title and ISO start and end times.
 */
@Keep
public class StopService {
    /**
     * This field has no initializer, so it is null until filled, which is not the same as an empty
     * list.
     */
    private List<Result> results;

    public List<Result> getResults() {
        return results;
    }

    @Keep
    public static class Result {
        private String title;
        private Time startTime;
        private Time endTime;

        public String getTitle() {
            return title;
        }

        public Time getStartTime() {
            return startTime;
        }

        public Time getEndTime() {
            return endTime;
        }
    }

    @Keep
    public static class Time {
        /**
         * This is the raw ISO-8601 text. Nothing here parses it, so callers must convert it to a
         * time themselves.
         */
        private String iso;

        public String getIso() {
            return iso;
        }
    }
}
