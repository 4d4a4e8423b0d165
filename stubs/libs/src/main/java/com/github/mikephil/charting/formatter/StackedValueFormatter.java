// Stand-in for MPAndroidChart (com.github.mikephil.charting; not served by any registry): only the members this app calls.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.BarEntry;

import java.text.DecimalFormat;

/**
 * Labels stacked bars: every part of the stack when drawWholeStack is true, else only the top
 * (the stack's total); a suffix is appended and decimals set the digits after the point.
 */
public class StackedValueFormatter extends ValueFormatter {
    private final boolean mDrawWholeStack;
    private final String mSuffix;
    private final DecimalFormat mFormat;

    public StackedValueFormatter(boolean drawWholeStack, String suffix, int decimals) {
        mDrawWholeStack = drawWholeStack;
        // Null becomes empty here; the library keeps it, so string concatenation appends the word
        // null.
        mSuffix = suffix == null ? "" : suffix;
        StringBuilder pattern = new StringBuilder("###,###,###,##0");
        if (decimals > 0) {
            pattern.append('.');
            for (int i = 0; i < decimals; i++) {
                pattern.append('0');
            }
        }
        mFormat = new DecimalFormat(pattern.toString());
    }

    @Override
    public String getBarStackedLabel(float value, BarEntry entry) {
        // The library checks neither a null entry nor an empty array.
        if (!mDrawWholeStack && entry != null && entry.getYVals() != null) {
            float[] vals = entry.getYVals();
            if (vals.length > 0 && vals[vals.length - 1] == value) {
                return mFormat.format(entry.getY()) + mSuffix;
            }
            return "";
        }
        return mFormat.format(value) + mSuffix;
    }

    @Override
    public String getFormattedValue(float value) {
        return mFormat.format(value) + mSuffix;
    }
}
