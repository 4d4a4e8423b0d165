/*
 * Holds one chart candle as plain public fields that callers and the chart read and write
 * directly, with no getters, setters or checks; time is a boxed Long and stays null until the
 * caller sets it.
 */
package com.github.jalvitra.klinechart;

/**
 * One candle of the K-line chart (part of the chart library package this tree partly holds: only
 * the members the app and the chart use). The caller fills Date, Open, High, Low, Close, Volume and
 * time; DataHelper.calculate fills the moving averages, which stay 0 while too few candles precede.
 */
public class KLineEntity {
    /** Label of the candle on the time axis, already formatted by the caller. */
    public String Date;
    public float Open;
    public float High;
    public float Low;
    public float Close;
    public float Volume;
    /** Start of the candle in epoch milliseconds. */
    public Long time;

    public float MA5Price;
    public float MA10Price;
    public float MA30Price;
    public float MA5Volume;
    public float MA10Volume;
}
