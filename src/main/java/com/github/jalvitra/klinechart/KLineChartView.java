package com.github.jalvitra.klinechart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.jalvitra.klinechart.base.IChartDraw;
import com.github.jalvitra.klinechart.base.IValueFormatter;
import com.github.jalvitra.klinechart.utils.MoneyUtils;

import java.util.Locale;

/**
 * The K-line chart: candles with their 5, 10 and 30 candle moving averages (or a close-price line)
 * over volume bars with their 5 and 10 candle moving averages. Prices are shown with the current
 * coin's precision. A loading indicator shows while the first candles are awaited, and dragging
 * past the oldest candle asks the refresh listener for older ones.
 */
public class KLineChartView extends BaseKLineChartView {

    /**
     * Asked for candles older than the oldest shown. The chart asks again only after refreshComplete
     * (or refreshEnd, after which it stops asking until resetLoadMoreEnd).
     */
    public interface KChartRefreshListener {
        void onLoadMoreBegin(KLineChartView chart);
    }

    private final ProgressBar mProgressBar;
    private KChartRefreshListener mRefreshListener;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    private boolean mLoadMoreEnd;

    private String mCurCoin = "";
    private boolean mDrawLine;
    private int mIncreaseColor = Color.parseColor("#03C087");
    private int mDecreaseColor = Color.parseColor("#FF605A");
    private int mMa5Color = Color.parseColor("#DA8AE5");
    private int mMa10Color = Color.parseColor("#F6DC93");
    private int mMa30Color = Color.parseColor("#39B0E8");
    private float mVolumeWidth;
    private float mVolumeLineWidth;

    private final Paint mCandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public KLineChartView(Context context) {
        this(context, null);
    }

    public KLineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KLineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mProgressBar = new ProgressBar(context);
        mProgressBar.setVisibility(View.GONE);
        int size = (int) dp(40);
        addView(mProgressBar, new LayoutParams(size, size, Gravity.CENTER));

        mVolumeLineWidth = dp(1);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(dp(1));
        mTextPaint.setTextSize(dp(10));
        setMainDraw(new MainDraw());
        setVolDraw(new VolumeDraw());
    }

    /** The coin whose price precision the price labels use, e.g. "BTC". */
    public void setCurCoin(String curCoin) {
        mCurCoin = curCoin == null ? "" : curCoin;
        invalidate();
    }

    public int getMa10Color() {
        return mMa10Color;
    }

    public void setMa10Color(int ma10Color) {
        mMa10Color = ma10Color;
        invalidate();
    }

    /**
     * Sets the width of the volume bars and of the volume moving-average lines.
     */
    public void setVolumeWidth(float volumeWidth, float volumeLineWidth) {
        mVolumeWidth = volumeWidth;
        mVolumeLineWidth = volumeLineWidth;
        invalidate();
    }

    /** true draws the close prices as one line instead of candles and moving averages. */
    public void setMainDrawLine(boolean drawLine) {
        mDrawLine = drawLine;
        invalidate();
    }

    public void setRefreshListener(KChartRefreshListener refreshListener) {
        mRefreshListener = refreshListener;
    }

    /** Shows the loading indicator until refreshComplete or refreshEnd. */
    public void justShowLoading() {
        mRefreshing = true;
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /** Ends loading: hides the indicator and lets the chart ask for older candles again. */
    public void refreshComplete() {
        mRefreshing = false;
        mLoadingMore = false;
        mProgressBar.setVisibility(View.GONE);
    }

    /** There are no older candles: ends loading and stops asking for more. */
    public void refreshEnd() {
        mLoadMoreEnd = true;
        refreshComplete();
    }

    /** Older candles may exist again (e.g. after new data): the chart may ask for them. */
    public void resetLoadMoreEnd() {
        mLoadMoreEnd = false;
    }

    @Override
    protected void onLeftSide() {
        if (mRefreshing || mLoadingMore || mLoadMoreEnd || mRefreshListener == null
                || getAdapter() == null || getAdapter().getCount() == 0) {
            return;
        }
        mLoadingMore = true;
        mRefreshListener.onLoadMoreBegin(this);
    }

    private void drawLine(BaseKLineChartView view, Canvas canvas, int color, float width, boolean volume,
                          float startX, float startValue, float stopX, float stopValue) {
        // A moving average of 0 means too few candles precede it, so that stretch is left out.
        if (startValue == 0 || stopValue == 0) {
            return;
        }
        mLinePaint.setColor(color);
        mLinePaint.setStrokeWidth(width);
        if (volume) {
            view.drawVolLine(canvas, mLinePaint, startX, startValue, stopX, stopValue);
        } else {
            view.drawMainLine(canvas, mLinePaint, startX, startValue, stopX, stopValue);
        }
    }

    private float drawLabel(Canvas canvas, String text, int color, float x, float y) {
        mTextPaint.setColor(color);
        canvas.drawText(text, x, y, mTextPaint);
        return x + mTextPaint.measureText(text) + dp(8);
    }

    private static float maxOf(float value, float... averages) {
        float max = value;
        for (float average : averages) {
            if (average != 0) {
                max = Math.max(max, average);
            }
        }
        return max;
    }

    private static float minOf(float value, float... averages) {
        float min = value;
        for (float average : averages) {
            if (average != 0) {
                min = Math.min(min, average);
            }
        }
        return min;
    }

    /** Candles and price moving averages, or the close-price line. */
    private class MainDraw implements IChartDraw<KLineEntity> {
        private final IValueFormatter mFormatter = new IValueFormatter() {
            @Override
            public String format(float value) {
                return MoneyUtils.splitMoneyByCoin(MoneyUtils.float2Double(value), mCurCoin, getContext());
            }
        };

        @Override
        public void drawTranslated(@Nullable KLineEntity lastPoint, @NonNull KLineEntity curPoint, float lastX,
                                   float curX, @NonNull Canvas canvas, @NonNull BaseKLineChartView view,
                                   int position) {
            if (mDrawLine) {
                if (lastPoint != null) {
                    drawLine(view, canvas, mMa30Color, dp(1), false, lastX, lastPoint.Close, curX, curPoint.Close);
                }
                return;
            }
            drawCandle(view, canvas, curPoint, curX);
            if (lastPoint != null) {
                drawLine(view, canvas, mMa5Color, dp(1), false, lastX, lastPoint.MA5Price, curX, curPoint.MA5Price);
                drawLine(view, canvas, mMa10Color, dp(1), false, lastX, lastPoint.MA10Price, curX, curPoint.MA10Price);
                drawLine(view, canvas, mMa30Color, dp(1), false, lastX, lastPoint.MA30Price, curX, curPoint.MA30Price);
            }
        }

        private void drawCandle(BaseKLineChartView view, Canvas canvas, KLineEntity point, float x) {
            float halfWidth = view.getCandleWidth() / 2;
            float top = view.getMainY(Math.max(point.Open, point.Close));
            float bottom = view.getMainY(Math.min(point.Open, point.Close));
            if (bottom - top < 1) {
                bottom = top + 1;
            }
            mCandlePaint.setColor(point.Close >= point.Open ? mIncreaseColor : mDecreaseColor);
            mCandlePaint.setStrokeWidth(Math.max(1, view.getCandleWidth() / 5));
            canvas.drawLine(x, view.getMainY(point.High), x, view.getMainY(point.Low), mCandlePaint);
            canvas.drawRect(x - halfWidth, top, x + halfWidth, bottom, mCandlePaint);
        }

        @Override
        public void drawText(@NonNull Canvas canvas, @NonNull BaseKLineChartView view, int position, float x,
                             float y) {
            KLineEntity point = view.getAdapter().getItem(position);
            if (mDrawLine) {
                drawLabel(canvas, "Close:" + mFormatter.format(point.Close), mMa30Color, x, y);
                return;
            }
            if (point.MA5Price != 0) {
                x = drawLabel(canvas, "MA5:" + mFormatter.format(point.MA5Price), mMa5Color, x, y);
            }
            if (point.MA10Price != 0) {
                x = drawLabel(canvas, "MA10:" + mFormatter.format(point.MA10Price), mMa10Color, x, y);
            }
            if (point.MA30Price != 0) {
                drawLabel(canvas, "MA30:" + mFormatter.format(point.MA30Price), mMa30Color, x, y);
            }
        }

        @Override
        public float getMaxValue(KLineEntity point) {
            if (mDrawLine) {
                return point.Close;
            }
            return maxOf(point.High, point.MA5Price, point.MA10Price, point.MA30Price);
        }

        @Override
        public float getMinValue(KLineEntity point) {
            if (mDrawLine) {
                return point.Close;
            }
            return minOf(point.Low, point.MA5Price, point.MA10Price, point.MA30Price);
        }

        @Override
        public IValueFormatter getValueFormatter() {
            return mFormatter;
        }
    }

    /** Volume bars and volume moving averages. */
    private class VolumeDraw implements IChartDraw<KLineEntity> {
        /** Large volumes are shortened with K (thousand) and M (million). */
        private final IValueFormatter mFormatter = new IValueFormatter() {
            @Override
            public String format(float value) {
                if (Math.abs(value) >= 1000000) {
                    return String.format(Locale.ENGLISH, "%.2fM", value / 1000000);
                }
                if (Math.abs(value) >= 1000) {
                    return String.format(Locale.ENGLISH, "%.2fK", value / 1000);
                }
                return String.format(Locale.ENGLISH, "%.2f", value);
            }
        };

        @Override
        public void drawTranslated(@Nullable KLineEntity lastPoint, @NonNull KLineEntity curPoint, float lastX,
                                   float curX, @NonNull Canvas canvas, @NonNull BaseKLineChartView view,
                                   int position) {
            float halfWidth = (mVolumeWidth > 0 ? mVolumeWidth : view.getCandleWidth()) / 2;
            float top = view.getVolY(curPoint.Volume);
            float bottom = view.getVolY(0);
            if (bottom - top < 1) {
                top = bottom - 1;
            }
            mCandlePaint.setColor(curPoint.Close >= curPoint.Open ? mIncreaseColor : mDecreaseColor);
            canvas.drawRect(curX - halfWidth, top, curX + halfWidth, bottom, mCandlePaint);
            if (lastPoint != null) {
                drawLine(view, canvas, mMa5Color, mVolumeLineWidth, true, lastX, lastPoint.MA5Volume, curX,
                        curPoint.MA5Volume);
                drawLine(view, canvas, mMa10Color, mVolumeLineWidth, true, lastX, lastPoint.MA10Volume, curX,
                        curPoint.MA10Volume);
            }
        }

        @Override
        public void drawText(@NonNull Canvas canvas, @NonNull BaseKLineChartView view, int position, float x,
                             float y) {
            KLineEntity point = view.getAdapter().getItem(position);
            x = drawLabel(canvas, "VOL:" + mFormatter.format(point.Volume), mMa30Color, x, y);
            if (point.MA5Volume != 0) {
                x = drawLabel(canvas, "MA5:" + mFormatter.format(point.MA5Volume), mMa5Color, x, y);
            }
            if (point.MA10Volume != 0) {
                drawLabel(canvas, "MA10:" + mFormatter.format(point.MA10Volume), mMa10Color, x, y);
            }
        }

        @Override
        public float getMaxValue(KLineEntity point) {
            return maxOf(point.Volume, point.MA5Volume, point.MA10Volume);
        }

        @Override
        public float getMinValue(KLineEntity point) {
            return minOf(point.Volume, point.MA5Volume, point.MA10Volume);
        }

        @Override
        public IValueFormatter getValueFormatter() {
            return mFormatter;
        }
    }
}
