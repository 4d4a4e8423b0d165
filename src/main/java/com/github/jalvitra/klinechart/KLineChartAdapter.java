package com.github.jalvitra.klinechart;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the candles a KLineChartView shows, oldest first, and tells the chart when they change.
 */
public class KLineChartAdapter {
    private final DataSetObservable mDataSetObservable = new DataSetObservable();
    private final List<KLineEntity> mDatas = new ArrayList<>();

    public synchronized int getCount() {
        return mDatas.size();
    }

    public synchronized KLineEntity getItem(int position) {
        return mDatas.get(position);
    }

    /**
     * Takes the candles to show. The caller passes its whole list each time, after it has appended
     * or replaced its newest candle or put older ones in front, so the list replaces the held
     * candles rather than being appended to them. It is copied: later changes to the caller's list
     * show only after the next call. Call notifyDataSetChanged to redraw.
     */
    public synchronized void addFooterData(List<KLineEntity> data) {
        mDatas.clear();
        mDatas.addAll(data);
    }

    public void notifyDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }
}
