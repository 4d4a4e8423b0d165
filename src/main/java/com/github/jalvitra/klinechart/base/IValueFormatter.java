/*
 * Lets the chart ask for the display text of a float value.
 */
package com.github.jalvitra.klinechart.base;

/**
 * Turns a chart value into the text shown for it.
 */
public interface IValueFormatter {

    String format(float value);
}
