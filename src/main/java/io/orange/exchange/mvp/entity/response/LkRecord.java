/*
 * Wraps one page of red-packet records in a list that starts empty and has no setter, so the list
 * is filled from outside.
 */
package io.orange.exchange.mvp.entity.response;

import androidx.annotation.Keep;

import java.util.ArrayList;

/**
 * A page of the user's red-packet records.
 */
@Keep
public class LkRecord {
    private ArrayList<LkRecordItem> list = new ArrayList<>();

    public ArrayList<LkRecordItem> getList() {
        return list;
    }
}
