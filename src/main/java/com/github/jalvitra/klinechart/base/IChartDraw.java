package com.github.jalvitra.klinechart.base;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.jalvitra.klinechart.BaseKLineChartView;

/**
 * Draws one chart for points of type T. In drawTranslated the previous point may be null and the
 * current one never is. getMaxValue and getMinValue give the value range a single point covers.
 */
public interface IChartDraw<T> {

    /**
     * 绘制图表
     *
     * @param lastPoint     上一个点
     * @param curPoint      当前点
     * @param lastX         上一个点的 x 坐标
     * @param curX          当前点的 x 坐标
     * @param canvas        画布
     * @param view          图表视图
     * @param position      位置索引
     */
    void drawTranslated(@Nullable T lastPoint, @NonNull T curPoint, float lastX, float curX,
                        @NonNull Canvas canvas, @NonNull BaseKLineChartView view, int position);

    /**
     * 绘制当前显示的数据
     *
     * @param canvas   画布
     * @param view     图表视图
     * @param x        x 坐标
     * @param y        y 坐标
     * @param position 位置索引
     */
    void drawText(@NonNull Canvas canvas, @NonNull BaseKLineChartView view, int position, float x, float y);

    /**
     * 取最大值
     *
     * @param point 当前点
     */
    float getMaxValue(T point);

    /**
     * 取最小值
     *
     * @param point 当前点
     */
    float getMinValue(T point);

    /**
     * 获取格式化器
     */
    IValueFormatter getValueFormatter();
}
