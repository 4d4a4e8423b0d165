// Stand-in for MPAndroidChart (com.github.mikephil.charting; not served by any registry): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

/**
 * A bar chart drawn on the view's Canvas: y axis labels, x axis labels, optional grid lines,
 * plain or stacked bars in their data sets' colours, value labels, legend and description. A tap
 * on a bar selects it (drawn darker) and is reported to the listener; a tap elsewhere clears it.
 */
public class BarChart extends View {
    private BarData mData;
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private OnChartValueSelectedListener mSelectionListener;
    private Highlight mHighlight;
    private int mMaxVisibleCount = 100;
    private boolean mPinchZoom;
    private boolean mDrawBarShadow;
    private boolean mDrawGridBackground;
    private boolean mFitBars;
    private String mNoDataText = "No chart data available.";

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBarRect = new RectF();
    private final DecimalFormat mDefaultFormat = new DecimalFormat("###,###,##0.#");

    private float mXMin;
    private float mXMax;
    private float mYMin;
    private float mYMax;
    private float mDownX;
    private float mDownY;

    public BarChart(Context context) {
        super(context);
        init();
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mBarPaint.setStyle(Paint.Style.FILL);
        mGridPaint.setStyle(Paint.Style.STROKE);
        mGridPaint.setStrokeWidth(1f);
        mXAxis.setPosition(XAxis.XAxisPosition.TOP);
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleCount = count;
    }

    /**
     * This value is stored but never read. This stub has no pinch zoom, double-tap zoom or
     * dragging at all, while the library supports them and enables touch, drag and scale by
     * default.
     */
    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setFitBars(boolean enabled) {
        mFitBars = enabled;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public BarData getData() {
        return mData;
    }

    public void setData(BarData data) {
        mData = data;
        mHighlight = null;
        notifyDataSetChanged();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        mSelectionListener = l;
    }

    public Highlight getHighlighted() {
        return mHighlight;
    }

    /** Recomputes the ranges after the data changed; call invalidate() to redraw. */
    public void notifyDataSetChanged() {
        if (mData == null) {
            return;
        }
        mData.notifyDataChanged();
        if (mData.getEntryCount() == 0) {
            mXMin = 0f;
            mXMax = 1f;
            mYMin = 0f;
            mYMax = 1f;
            return;
        }
        float half = mData.getBarWidth() / 2f;
        // Without fitBars the library uses the raw x range, so the first and last bars are cut in
        // half. This stub instead pads half an x unit on each side; with fitBars it pads half the
        // bar width, as the library does.
        mXMin = mData.getXMin() - (mFitBars ? half : 0.5f);
        mXMax = mData.getXMax() + (mFitBars ? half : 0.5f);
        // The library fits the y range to the data with 10% space above and below. This stub
        // always takes zero into the range and adds 10% only on top, so y values 5 to 20 give 0 to
        // 22. It honours only the left axis's custom minimum and never a custom maximum.
        float dataMin = Math.min(0f, mData.getYMin());
        float dataMax = Math.max(0f, mData.getYMax());
        mYMin = mAxisLeft.isAxisMinCustom() ? mAxisLeft.getAxisMinimum() : dataMin;
        float range = Math.abs(dataMax - mYMin);
        if (range == 0f) {
            range = 1f;
        }
        mYMax = dataMax + range * 0.1f;
    }

    private float sp(float value) {
        return value * getResources().getDisplayMetrics().scaledDensity;
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private String axisLabel(AxisBase axis, float value) {
        ValueFormatter f = axis.getValueFormatter();
        return f != null ? f.getAxisLabel(value, axis) : mDefaultFormat.format(value);
    }

    private float toPixelX(RectF content, float x) {
        return content.left + (x - mXMin) / (mXMax - mXMin) * content.width();
    }

    private float toPixelY(RectF content, float y) {
        return content.bottom - (y - mYMin) / (mYMax - mYMin) * content.height();
    }

    private boolean hasData() {
        return mData != null && mData.getEntryCount() > 0;
    }

    private void computeViewPort() {
        mViewPortHandler.setChartDimens(getWidth(), getHeight());
        float left = dp(5);
        float right = dp(5);
        float top = dp(5);
        float bottom = dp(5);
        mTextPaint.setTextSize(sp(mAxisLeft.getTextSize()));
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawLabelsEnabled()
                && mAxisLeft.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            float widest = 0f;
            int count = mAxisLeft.getLabelCount();
            for (int i = 0; i < count; i++) {
                float value = mYMin + (mYMax - mYMin) * i / (count - 1);
                widest = Math.max(widest, mTextPaint.measureText(axisLabel(mAxisLeft, value)));
            }
            left += widest + dp(5);
        }
        if (mAxisRight.isEnabled() && mAxisRight.isDrawLabelsEnabled()
                && mAxisRight.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            // The right axis reserves a fixed 40dp here instead of measuring its labels, as the
            // library does. Its values also come from the left axis's shared range rather than
            // from its own axis dependency.
            right += dp(40);
        }
        mTextPaint.setTextSize(sp(mXAxis.getTextSize()));
        float xLabelHeight = mTextPaint.getFontSpacing() + dp(4);
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            XAxis.XAxisPosition pos = mXAxis.getPosition();
            if (pos == XAxis.XAxisPosition.BOTTOM || pos == XAxis.XAxisPosition.BOTH_SIDED) {
                bottom += xLabelHeight;
            }
            if (pos == XAxis.XAxisPosition.TOP || pos == XAxis.XAxisPosition.BOTH_SIDED) {
                top += xLabelHeight;
            }
        }
        if (mLegend.isEnabled()) {
            mTextPaint.setTextSize(sp(mLegend.getTextSize()));
            bottom += mTextPaint.getFontSpacing() + dp(4);
        }
        mViewPortHandler.restrainViewPort(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasData()) {
            mTextPaint.setColor(Color.rgb(247, 189, 51));
            mTextPaint.setTextSize(sp(12));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }
        computeViewPort();
        RectF content = mViewPortHandler.getContentRect();
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }
        if (mDrawGridBackground) {
            mBarPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, mBarPaint);
        }
        drawYAxis(canvas, content, mAxisLeft, true);
        drawYAxis(canvas, content, mAxisRight, false);
        drawXAxis(canvas, content);
        drawBars(canvas, content);
        drawLegend(canvas);
        drawDescription(canvas);
    }

    private void drawYAxis(Canvas canvas, RectF content, YAxis axis, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        int count = axis.getLabelCount();
        mTextPaint.setTextSize(sp(axis.getTextSize()));
        mTextPaint.setColor(axis.getTextColor());
        boolean outside = axis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
        mTextPaint.setTextAlign(left == outside ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float edge = left ? content.left : content.right;
        float textX = (left == outside) ? edge - dp(4) : edge + dp(4);
        if (!left && outside) {
            textX = edge + dp(4);
            mTextPaint.setTextAlign(Paint.Align.LEFT);
        }
        for (int i = 0; i < count; i++) {
            // Labels are spaced evenly from the minimum to the maximum, so their values need not
            // be round. The library instead picks rounded intervals that give roughly this many
            // labels.
            float value = mYMin + (mYMax - mYMin) * i / (count - 1);
            float y = toPixelY(content, value);
            if (axis.isDrawGridLinesEnabled()) {
                mGridPaint.setColor(axis.getGridColor());
                canvas.drawLine(content.left, y, content.right, y, mGridPaint);
            }
            if (axis.isDrawLabelsEnabled()) {
                canvas.drawText(axisLabel(axis, value), textX, y + mTextPaint.getTextSize() / 3f, mTextPaint);
            }
        }
    }

    private void drawXAxis(Canvas canvas, RectF content) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        mTextPaint.setTextSize(sp(mXAxis.getTextSize()));
        mTextPaint.setColor(mXAxis.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        int first = (int) Math.ceil(mData.getXMin());
        int last = (int) Math.floor(mData.getXMax());
        float widest = 0f;
        if (mXAxis.isDrawLabelsEnabled()) {
            for (int x = first; x <= last; x++) {
                widest = Math.max(widest, mTextPaint.measureText(axisLabel(mXAxis, x)));
            }
        }
        float slot = content.width() / Math.max(1f, mXMax - mXMin);
        int step = Math.max(1, (int) Math.ceil((widest + dp(6)) / slot));
        XAxis.XAxisPosition pos = mXAxis.getPosition();
        for (int x = first; x <= last; x += step) {
            float px = toPixelX(content, x);
            if (mXAxis.isDrawGridLinesEnabled()) {
                mGridPaint.setColor(mXAxis.getGridColor());
                canvas.drawLine(px, content.top, px, content.bottom, mGridPaint);
            }
            if (!mXAxis.isDrawLabelsEnabled()) {
                continue;
            }
            String label = axisLabel(mXAxis, x);
            if (pos == XAxis.XAxisPosition.BOTTOM || pos == XAxis.XAxisPosition.BOTH_SIDED) {
                canvas.drawText(label, px, content.bottom + dp(2) + mTextPaint.getTextSize(), mTextPaint);
            }
            if (pos == XAxis.XAxisPosition.TOP || pos == XAxis.XAxisPosition.BOTH_SIDED) {
                canvas.drawText(label, px, content.top - dp(4), mTextPaint);
            }
            if (pos == XAxis.XAxisPosition.BOTTOM_INSIDE) {
                canvas.drawText(label, px, content.bottom - dp(4), mTextPaint);
            }
            if (pos == XAxis.XAxisPosition.TOP_INSIDE) {
                canvas.drawText(label, px, content.top + dp(2) + mTextPaint.getTextSize(), mTextPaint);
            }
        }
    }

    private void drawBars(Canvas canvas, RectF content) {
        float half = mData.getBarWidth() / 2f;
        ValueFormatter valueFormatter = mData.getValueFormatter();
        // Value labels here use a fixed 9sp size and fixed colours: dark grey above plain bars and
        // white inside stack parts. The library uses the data set's value text size and colour
        // instead.
        boolean drawValues = mData.getEntryCount() <= mMaxVisibleCount;
        mTextPaint.setTextSize(sp(9));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        canvas.save();
        canvas.clipRect(content);
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            IBarDataSet set = mData.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float left = toPixelX(content, e.getX() - half);
                float right = toPixelX(content, e.getX() + half);
                if (mDrawBarShadow) {
                    mBarPaint.setColor(set.getBarShadowColor());
                    canvas.drawRect(left, content.top, right, content.bottom, mBarPaint);
                }
                boolean selected = mHighlight != null && mHighlight.getDataSetIndex() == s && mHighlight.getX() == e.getX();
                float[] vals = e.getYVals();
                if (vals == null) {
                    drawPart(canvas, content, left, right, 0f, e.getY(), set.getColor(i), selected);
                    if (drawValues && set.isDrawValuesEnabled()) {
                        String text = valueFormatter != null ? valueFormatter.getBarLabel(e) : mDefaultFormat.format(e.getY());
                        mTextPaint.setColor(Color.DKGRAY);
                        canvas.drawText(text, (left + right) / 2f, toPixelY(content, e.getY()) - dp(3), mTextPaint);
                    }
                    continue;
                }
                float pos = 0f;
                float neg = 0f;
                for (int k = 0; k < vals.length; k++) {
                    float v = vals[k];
                    float from;
                    float to;
                    if (v >= 0) {
                        from = pos;
                        to = pos + v;
                        pos = to;
                    } else {
                        from = neg;
                        to = neg + v;
                        neg = to;
                    }
                    drawPart(canvas, content, left, right, from, to, set.getColor(k), selected);
                    if (drawValues && set.isDrawValuesEnabled()) {
                        String text = valueFormatter != null ? valueFormatter.getBarStackedLabel(v, e) : mDefaultFormat.format(v);
                        if (text != null && !text.isEmpty()) {
                            mTextPaint.setColor(Color.WHITE);
                            float cy = (toPixelY(content, from) + toPixelY(content, to)) / 2f + mTextPaint.getTextSize() / 3f;
                            canvas.drawText(text, (left + right) / 2f, cy, mTextPaint);
                        }
                    }
                }
            }
        }
        canvas.restore();
    }

    private void drawPart(Canvas canvas, RectF content, float left, float right, float from, float to, int color, boolean selected) {
        float top = toPixelY(content, Math.max(from, to));
        float bottom = toPixelY(content, Math.min(from, to));
        mBarRect.set(left, top, right, bottom);
        mBarPaint.setColor(color);
        canvas.drawRect(mBarRect, mBarPaint);
        // A selected bar is darkened as a whole here, every part of a stack included. By default
        // the library highlights only the tapped part of a stacked bar, using the highlight's
        // stack index.
        if (selected) {
            mBarPaint.setColor(Color.argb(120, 0, 0, 0));
            canvas.drawRect(mBarRect, mBarPaint);
        }
    }

    private void drawLegend(Canvas canvas) {
        if (!mLegend.isEnabled()) {
            return;
        }
        mTextPaint.setTextSize(sp(mLegend.getTextSize()));
        mTextPaint.setColor(mLegend.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        float x = dp(5);
        float y = getHeight() - dp(4);
        float box = mTextPaint.getTextSize();
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            IBarDataSet set = mData.getDataSetByIndex(s);
            String[] stackLabels = set.getStackLabels();
            int parts = Math.max(1, set.getColors().size());
            for (int k = 0; k < parts; k++) {
                String label;
                if (parts > 1 && stackLabels != null && stackLabels.length > 0) {
                    label = stackLabels[k % stackLabels.length];
                } else {
                    label = set.getLabel();
                }
                mBarPaint.setColor(set.getColor(k));
                canvas.drawRect(x, y - box, x + box, y, mBarPaint);
                x += box + dp(3);
                if (label != null && !label.isEmpty()) {
                    canvas.drawText(label, x, y, mTextPaint);
                    x += mTextPaint.measureText(label) + dp(8);
                }
            }
        }
    }

    private void drawDescription(Canvas canvas) {
        if (!mDescription.isEnabled() || mDescription.getText() == null) {
            return;
        }
        mTextPaint.setTextSize(sp(mDescription.getTextSize()));
        mTextPaint.setColor(mDescription.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(mDescription.getText(), getWidth() - dp(5), getHeight() - dp(5), mTextPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasData()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - mDownX) < dp(8) && Math.abs(event.getY() - mDownY) < dp(8)) {
                    selectAt(event.getX(), event.getY());
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Selects the bar under the tap, or clears the selection. */
    private void selectAt(float px, float py) {
        computeViewPort();
        RectF content = mViewPortHandler.getContentRect();
        float half = mData.getBarWidth() / 2f;
        Highlight found = null;
        BarEntry foundEntry = null;
        if (content.contains(px, py)) {
            for (int s = 0; s < mData.getDataSetCount() && found == null; s++) {
                IBarDataSet set = mData.getDataSetByIndex(s);
                if (!set.isHighlightEnabled()) {
                    continue;
                }
                for (int i = 0; i < set.getEntryCount(); i++) {
                    BarEntry e = set.getEntryForIndex(i);
                    if (px >= toPixelX(content, e.getX() - half) && px <= toPixelX(content, e.getX() + half)) {
                        found = new Highlight(e.getX(), e.getY(), s, stackIndexAt(content, e, py));
                        foundEntry = e;
                        break;
                    }
                }
            }
        }
        if (found == null || (mHighlight != null && mHighlight.getX() == found.getX()
                && mHighlight.getDataSetIndex() == found.getDataSetIndex())) {
            mHighlight = null;
            if (mSelectionListener != null) {
                mSelectionListener.onNothingSelected();
            }
        } else {
            mHighlight = found;
            if (mSelectionListener != null) {
                mSelectionListener.onValueSelected(foundEntry, found);
            }
        }
        invalidate();
    }

    private int stackIndexAt(RectF content, BarEntry e, float py) {
        float[] vals = e.getYVals();
        if (vals == null) {
            return -1;
        }
        float value = mYMin + (content.bottom - py) / content.height() * (mYMax - mYMin);
        float pos = 0f;
        for (int k = 0; k < vals.length; k++) {
            if (vals[k] < 0) {
                continue;
            }
            pos += vals[k];
            if (value <= pos) {
                return k;
            }
        }
        return vals.length - 1;
    }
}
