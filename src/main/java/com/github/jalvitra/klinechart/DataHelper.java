package com.github.jalvitra.klinechart;

import java.util.List;

/**
 * Indicator values of the candles: the 5, 10 and 30 candle moving averages of the close price and
 * the 5 and 10 candle moving averages of the volume.
 */
public final class DataHelper {

    private DataHelper() {
    }

    /**
     * Recalculates every candle of the list, which runs oldest first. An average that lacks
     * candles before it (the first 4 for MA5, and so on) is set to 0, which the chart leaves out.
     */
    public static void calculate(List<KLineEntity> datas) {
        double close5 = 0, close10 = 0, close30 = 0;
        double volume5 = 0, volume10 = 0;
        for (int i = 0; i < datas.size(); i++) {
            KLineEntity point = datas.get(i);
            close5 += point.Close;
            close10 += point.Close;
            close30 += point.Close;
            volume5 += point.Volume;
            volume10 += point.Volume;
            if (i >= 5) {
                close5 -= datas.get(i - 5).Close;
                volume5 -= datas.get(i - 5).Volume;
            }
            if (i >= 10) {
                close10 -= datas.get(i - 10).Close;
                volume10 -= datas.get(i - 10).Volume;
            }
            if (i >= 30) {
                close30 -= datas.get(i - 30).Close;
            }
            point.MA5Price = i >= 4 ? (float) (close5 / 5) : 0f;
            point.MA10Price = i >= 9 ? (float) (close10 / 10) : 0f;
            point.MA30Price = i >= 29 ? (float) (close30 / 30) : 0f;
            point.MA5Volume = i >= 4 ? (float) (volume5 / 5) : 0f;
            point.MA10Volume = i >= 9 ? (float) (volume10 / 10) : 0f;
        }
    }
}
