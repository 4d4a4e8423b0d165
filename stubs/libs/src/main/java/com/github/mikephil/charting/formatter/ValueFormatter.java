// Stand-in for MPAndroidChart (com.github.mikephil.charting; not served by any registry): only the members this app calls.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarEntry;

import java.text.DecimalFormat;

/** Turns a value into the text drawn for it; subclasses override the forms they need. */
public abstract class ValueFormatter {
    private final DecimalFormat mDefault = new DecimalFormat("###,###,##0.#");

    /** Label of an axis value; by default the (value, axis) form. */
    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value, axis);
    }

    /** The older axis form; by default the plain form. */
    public String getFormattedValue(float value, AxisBase axis) {
        return getFormattedValue(value);
    }

    public String getBarLabel(BarEntry barEntry) {
        return getFormattedValue(barEntry.getY());
    }

    public String getBarStackedLabel(float value, BarEntry stackedEntry) {
        return getFormattedValue(value);
    }

    /**
     * The library's default is String.valueOf(value), so 1234.5 reads 1234.5 there, not 1,234.5 as
     * here in an English locale.
     */
    public String getFormattedValue(float value) {
        return mDefault.format(value);
    }
}
