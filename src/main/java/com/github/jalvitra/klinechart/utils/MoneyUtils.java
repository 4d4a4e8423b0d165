/*
 * Converts floats to doubles through their decimal text and formats a coin amount to a per-coin
 * number of decimals. splitMoneyByCoin picks a decimal pattern from the coin name and lets a
 * precision stored under that coin's key override it. It then formats with two extra digits, cuts
 * those two off and strips trailing zeros.
 */
package com.github.jalvitra.klinechart.utils;

import android.content.Context;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class MoneyUtils {
    /**
     * Going through String.valueOf keeps the digits the float prints, so 0.1f gives 0.1 instead of
     * the binary value near 0.10000000149; NaN or infinity cannot become a BigDecimal and yield
     * 0.0.
     */
    public  static Double float2Double(float floatValue) {
        try{
            BigDecimal b = new BigDecimal(String.valueOf(floatValue));//把传过来的float先转换为字符串，然后转换成BigDecimal
            return  b.doubleValue();
        }catch (Exception e){
            //可能会出现Value not a finite: Infinity 的错误
            return  0.0;
        }
    }
    public static String splitMoneyByCoin(Double money,String coinName, Context context) {
        if (money == null){
            return "0.0000";
        }
        String pattern = "0.0000";
        switch (coinName.toUpperCase().replace("_USDT","")){
            case "BTC":
            case "BCH":
            case "LTC":
            case "ETH":
                pattern="0.0000";
                break;
            case "EOS":
            case "ETC":
            case "LINK":
            case "DOT":
                pattern="0.000000";
                break;
            case "TRX":
                pattern="0.00000000";
                break;
            default:
                pattern="0.0000";
        }
        if (!SpUtil.getString(coinName.toLowerCase().replace("_usdt","")+"pricePrecise",context).trim().isEmpty()
                && !SpUtil.getString(coinName.toLowerCase().replace("_usdt","")+"pricePrecise",context).trim().equals("")){
            switch (Integer.parseInt(SpUtil.getString(coinName.toLowerCase().replace("_usdt","")+"pricePrecise",context))){
                case 0: pattern = "0.00"; break;
                case 1: pattern = "0.000"; break;
                case 2: pattern = "0.0000"; break;
                case 3: pattern = "0.00000"; break;
                case 4: pattern = "0.000000"; break;
                case 5: pattern = "0.0000000"; break;
                case 6: pattern = "0.00000000"; break;
                case 7: pattern = "0.000000000"; break;
                case 8: pattern = "0.0000000000"; break;
                default:
                    break;
            }
        }
        DecimalFormat df = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
        String moneyStr = df.format(money);
        // Dropping the two extra formatted digits leaves stored precision n with n decimals; for
        // TRX, 1.23456789 formats as 1.23456789 and is cut to 1.234567.
        BigDecimal decimal = new BigDecimal(moneyStr.substring(0,moneyStr.length() - 2));
        return decimal.stripTrailingZeros().toPlainString();
    }
}
