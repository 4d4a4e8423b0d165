package com.github.jalvitra.klinechart;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import com.github.jalvitra.klinechart.base.IChartDraw;
import com.github.jalvitra.klinechart.formatter.DateFormatter;

/**
 * The frame of a K-line chart: a main area over a volume area and a time axis, a grid, value and
 * time labels, horizontal scrolling through the adapter's candles (newest at the right edge) and a
 * long press that selects a candle. What is drawn for each candle comes from the two IChartDraw
 * objects that the subclass sets.
 */
public abstract class BaseKLineChartView extends FrameLayout {
    private static final float MAIN_AREA_SHARE = 0.75f;
    /** A candle takes this share of the room each candle gets; the rest is the gap between them. */
    private static final float CANDLE_SHARE = 0.7f;

    private KLineChartAdapter mAdapter;
    private DateFormatter mDateTimeFormatter = new DateFormatter();
    private int mGridRows = 4;
    private int mGridColumns = 4;
    private float mCandleWidth;
    private float mSelectedXLineWidth;
    private float mSelectedYLineWidth;

    private IChartDraw<KLineEntity> mMainDraw;
    private IChartDraw<KLineEntity> mVolDraw;

    private final RectF mMainRect = new RectF();
    private final RectF mVolRect = new RectF();
    private final float mTextSize;
    private final float mTextGap;
    private float mMainMaxValue;
    private float mMainMinValue;
    private float mVolMaxValue;

    private boolean mScrollEnable = true;
    /** How far the candles are moved right from the newest end: 0 shows the newest candle. */
    private float mScrollX;
    private boolean mLongPressing;
    private int mSelectedIndex = -1;

    private final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectedXLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectedYLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final GestureDetector mGestureDetector;
    private final OverScroller mScroller;

    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }

        @Override
        public void onInvalidated() {
            onDataChanged();
        }
    };

    public BaseKLineChartView(Context context) {
        this(context, null);
    }

    public BaseKLineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseKLineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics());
        mTextGap = dp(4);
        mCandleWidth = dp(5);
        mSelectedXLineWidth = dp(0.5f);
        mSelectedYLineWidth = dp(5);

        mGridPaint.setColor(Color.parseColor("#33999999"));
        mGridPaint.setStrokeWidth(dp(0.5f));
        mTextPaint.setColor(Color.parseColor("#8A8F99"));
        mTextPaint.setTextSize(mTextSize);
        mSelectedXLinePaint.setColor(Color.parseColor("#B3999999"));
        mSelectedYLinePaint.setColor(Color.parseColor("#33999999"));

        mScroller = new OverScroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!mScrollEnable || mLongPressing) {
                    return false;
                }
                ViewParent parent = getParent();
                if (parent != null && Math.abs(distanceX) > Math.abs(distanceY)) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                // Dragging to the right (distanceX < 0) brings older candles in.
                setScrollOffset(mScrollX - distanceX);
                if (distanceX < 0 && mScrollX >= getMaxScroll()) {
                    onLeftSide();
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (!mScrollEnable || mLongPressing) {
                    return false;
                }
                mScroller.fling((int) mScrollX, 0, (int) velocityX, 0, 0, (int) getMaxScroll(), 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                mLongPressing = true;
                selectAt(e.getX());
            }
        });
    }

    /**
     * Called when the user drags or flings the chart past its oldest candle.
     */
    protected abstract void onLeftSide();

    protected void setMainDraw(IChartDraw<KLineEntity> mainDraw) {
        mMainDraw = mainDraw;
    }

    protected void setVolDraw(IChartDraw<KLineEntity> volDraw) {
        mVolDraw = volDraw;
    }

    public KLineChartAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(KLineChartAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        onDataChanged();
    }

    public DateFormatter getDateTimeFormatter() {
        return mDateTimeFormatter;
    }

    public void setDateTimeFormatter(DateFormatter dateTimeFormatter) {
        mDateTimeFormatter = dateTimeFormatter;
        invalidate();
    }

    public int getGridRows() {
        return mGridRows;
    }

    public void setGridRows(int gridRows) {
        mGridRows = Math.max(1, gridRows);
        invalidate();
    }

    public int getGridColumns() {
        return mGridColumns;
    }

    public void setGridColumns(int gridColumns) {
        mGridColumns = Math.max(1, gridColumns);
        invalidate();
    }

    public float getCandleWidth() {
        return mCandleWidth;
    }

    public void setCandleWidth(float candleWidth) {
        mCandleWidth = candleWidth;
        setScrollOffset(mScrollX);
    }

    /** Width of the horizontal line drawn at the selected candle's close price. */
    public float getSelectedXLineWidth() {
        return mSelectedXLineWidth;
    }

    public void setSelectedXLineWidth(float selectedXLineWidth) {
        mSelectedXLineWidth = selectedXLineWidth;
        invalidate();
    }

    /** Width of the vertical band drawn through the selected candle. */
    public float getSelectedYLineWidth() {
        return mSelectedYLineWidth;
    }

    public void setSelectedYLineWidth(float selectedYLineWidth) {
        mSelectedYLineWidth = selectedYLineWidth;
        invalidate();
    }

    public void setScrollEnable(boolean scrollEnable) {
        mScrollEnable = scrollEnable;
    }

    /** The y of a price in the main area. */
    public float getMainY(float value) {
        float range = mMainMaxValue - mMainMinValue;
        if (range == 0) {
            return mMainRect.centerY();
        }
        return mMainRect.top + (mMainMaxValue - value) * mMainRect.height() / range;
    }

    /** The y of a volume in the volume area, whose bottom is volume 0. */
    public float getVolY(float value) {
        if (mVolMaxValue == 0) {
            return mVolRect.bottom;
        }
        return mVolRect.bottom - value * mVolRect.height() / mVolMaxValue;
    }

    public void drawMainLine(Canvas canvas, Paint paint, float startX, float startValue, float stopX, float stopValue) {
        canvas.drawLine(startX, getMainY(startValue), stopX, getMainY(stopValue), paint);
    }

    public void drawVolLine(Canvas canvas, Paint paint, float startX, float startValue, float stopX, float stopValue) {
        canvas.drawLine(startX, getVolY(startValue), stopX, getVolY(stopValue), paint);
    }

    protected float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private int getCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    private float getPointWidth() {
        return mCandleWidth / CANDLE_SHARE;
    }

    /** How far all candles reach beyond the view's width: the largest scroll offset. */
    private float getMaxScroll() {
        return Math.max(0, getCount() * getPointWidth() - getWidth());
    }

    private void setScrollOffset(float scrollX) {
        mScrollX = Math.max(0, Math.min(scrollX, getMaxScroll()));
        invalidate();
    }

    /** The x of the centre of candle i. */
    private float getPointX(int i) {
        float pointWidth = getPointWidth();
        return pointWidth / 2 + i * pointWidth - getMaxScroll() + mScrollX;
    }

    /** The candle under x, clamped to the candles there are. */
    private int indexOfX(float x) {
        int index = (int) Math.floor((x + getMaxScroll() - mScrollX) / getPointWidth());
        return Math.max(0, Math.min(index, getCount() - 1));
    }

    private void onDataChanged() {
        if (getCount() == 0) {
            mSelectedIndex = -1;
        } else if (mSelectedIndex >= getCount()) {
            mSelectedIndex = getCount() - 1;
        }
        mScrollX = Math.max(0, Math.min(mScrollX, getMaxScroll()));
        postInvalidate();
    }

    private void selectAt(float x) {
        if (getCount() == 0) {
            return;
        }
        mSelectedIndex = indexOfX(x);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (mLongPressing) {
                    selectAt(event.getX());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mLongPressing) {
                    mLongPressing = false;
                    mSelectedIndex = -1;
                    invalidate();
                }
                break;
            default:
                break;
        }
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            setScrollOffset(mScroller.getCurrX());
            if (mScroller.isFinished() || mScrollX >= getMaxScroll()) {
                mScroller.forceFinished(true);
                if (mScrollX >= getMaxScroll() && getMaxScroll() > 0) {
                    onLeftSide();
                }
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float textArea = mTextSize + 2 * mTextGap;
        float available = Math.max(0, h - 3 * textArea);
        float mainHeight = available * MAIN_AREA_SHARE;
        mMainRect.set(0, textArea, w, textArea + mainHeight);
        mVolRect.set(0, mMainRect.bottom + textArea, w, h - textArea);
        mScrollX = Math.max(0, Math.min(mScrollX, getMaxScroll()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawGrid(canvas);
        int count = getCount();
        if (count == 0 || mMainDraw == null || mVolDraw == null) {
            return;
        }
        int start = indexOfX(0);
        int stop = indexOfX(getWidth());
        calculateValues(start, stop);

        canvas.save();
        canvas.clipRect(0, mMainRect.top, getWidth(), mVolRect.bottom);
        for (int i = start; i <= stop; i++) {
            KLineEntity cur = mAdapter.getItem(i);
            KLineEntity last = i > 0 ? mAdapter.getItem(i - 1) : null;
            float curX = getPointX(i);
            float lastX = i > 0 ? getPointX(i - 1) : curX;
            mMainDraw.drawTranslated(last, cur, lastX, curX, canvas, this, i);
            mVolDraw.drawTranslated(last, cur, lastX, curX, canvas, this, i);
        }
        canvas.restore();

        drawValueLabels(canvas);
        drawTimeLabels(canvas);
        if (mSelectedIndex >= 0 && mSelectedIndex < count) {
            drawSelected(canvas, mSelectedIndex);
        }
        int textPosition = mSelectedIndex >= 0 && mSelectedIndex < count ? mSelectedIndex : stop;
        mMainDraw.drawText(canvas, this, textPosition, mTextGap, mMainRect.top - mTextGap);
        mVolDraw.drawText(canvas, this, textPosition, mTextGap, mVolRect.top - mTextGap);
    }

    /** The value ranges of the candles on screen. */
    private void calculateValues(int start, int stop) {
        mMainMaxValue = -Float.MAX_VALUE;
        mMainMinValue = Float.MAX_VALUE;
        mVolMaxValue = 0;
        for (int i = start; i <= stop; i++) {
            KLineEntity point = mAdapter.getItem(i);
            mMainMaxValue = Math.max(mMainMaxValue, mMainDraw.getMaxValue(point));
            mMainMinValue = Math.min(mMainMinValue, mMainDraw.getMinValue(point));
            mVolMaxValue = Math.max(mVolMaxValue, mVolDraw.getMaxValue(point));
        }
        if (mMainMaxValue == mMainMinValue) {
            // A flat range still gets some room, so the line sits in the middle.
            float padding = mMainMaxValue == 0 ? 1 : Math.abs(mMainMaxValue) * 0.05f;
            mMainMaxValue += padding;
            mMainMinValue -= padding;
        }
    }

    private void drawGrid(Canvas canvas) {
        float rowHeight = mMainRect.height() / mGridRows;
        for (int row = 0; row <= mGridRows; row++) {
            float y = mMainRect.top + row * rowHeight;
            canvas.drawLine(0, y, getWidth(), y, mGridPaint);
        }
        canvas.drawLine(0, mVolRect.top, getWidth(), mVolRect.top, mGridPaint);
        canvas.drawLine(0, mVolRect.bottom, getWidth(), mVolRect.bottom, mGridPaint);
        float columnWidth = (float) getWidth() / mGridColumns;
        for (int column = 1; column < mGridColumns; column++) {
            float x = column * columnWidth;
            canvas.drawLine(x, mMainRect.top, x, mVolRect.bottom, mGridPaint);
        }
    }

    /** Prices at the grid rows and the highest volume, at the right edge. */
    private void drawValueLabels(Canvas canvas) {
        float rowHeight = mMainRect.height() / mGridRows;
        float rowValue = (mMainMaxValue - mMainMinValue) / mGridRows;
        for (int row = 0; row <= mGridRows; row++) {
            String text = mMainDraw.getValueFormatter().format(mMainMaxValue - row * rowValue);
            float y = mMainRect.top + row * rowHeight;
            float baseline = row == 0 ? y + mTextSize : y - mTextGap;
            canvas.drawText(text, getWidth() - mTextPaint.measureText(text) - mTextGap, baseline, mTextPaint);
        }
        String volume = mVolDraw.getValueFormatter().format(mVolMaxValue);
        canvas.drawText(volume, getWidth() - mTextPaint.measureText(volume) - mTextGap,
                mVolRect.top + mTextSize, mTextPaint);
    }

    /** The time of the candle under each inner grid column, below the volume area. */
    private void drawTimeLabels(Canvas canvas) {
        float columnWidth = (float) getWidth() / mGridColumns;
        float baseline = mVolRect.bottom + mTextGap + mTextSize;
        for (int column = 1; column < mGridColumns; column++) {
            float x = column * columnWidth;
            int index = (int) Math.floor((x + getMaxScroll() - mScrollX) / getPointWidth());
            if (index < 0 || index >= getCount()) {
                continue;
            }
            String text = getTimeText(mAdapter.getItem(index));
            if (text == null) {
                continue;
            }
            float textWidth = mTextPaint.measureText(text);
            float left = Math.max(0, Math.min(x - textWidth / 2, getWidth() - textWidth));
            canvas.drawText(text, left, baseline, mTextPaint);
        }
    }

    private String getTimeText(KLineEntity point) {
        if (point.Date != null) {
            return point.Date;
        }
        if (point.time != null && mDateTimeFormatter != null) {
            return mDateTimeFormatter.format(new java.util.Date(point.time));
        }
        return null;
    }

    private void drawSelected(Canvas canvas, int index) {
        KLineEntity point = mAdapter.getItem(index);
        float x = getPointX(index);
        mSelectedYLinePaint.setStrokeWidth(mSelectedYLineWidth);
        canvas.drawLine(x, mMainRect.top, x, mVolRect.bottom, mSelectedYLinePaint);
        mSelectedXLinePaint.setStrokeWidth(mSelectedXLineWidth);
        float y = getMainY(point.Close);
        canvas.drawLine(0, y, getWidth(), y, mSelectedXLinePaint);
        String price = mMainDraw.getValueFormatter().format(point.Close);
        canvas.drawText(price, mTextGap, y - mTextGap, mTextPaint);
    }
}
