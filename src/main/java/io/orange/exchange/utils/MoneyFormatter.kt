/*
 * Turns Double, Float and Int amounts into display strings or rounded numbers for fiat money,
 * prices and coin quantities. Many methods round with DecimalFormat, cut the last two characters
 * off any result longer than four characters, then drop trailing zeros with trimTrailingZeros or
 * BigDecimal.stripTrailingZeros. The per-coin methods take a pattern from a coin-name table and
 * let a precision stored in SharedPrefUtils override it.
 */
package io.orange.exchange.utils

import io.orange.exchange.utils.SharedPrefUtils as SpUtil
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * 格式化金钱
 */
object MoneyFormatter {
    // The access paths and names the callers use.
    val instance get() = this
    @JvmName("instanceOf") fun getInstance() = this

    /** A fiat amount with 2 decimals; null gives "0.00". */
    fun formatMoney(money: Double?): String = DecimalFormat("0.00").format(money ?: 0.0)

    fun formatPrice(price: Double?): String = formatMoney(price)

    /** A coin quantity with up to 4 decimals (cut, not rounded) and no trailing zeros. */
    fun formatQuantity(quantity: Double?): String = formatSixDecimalsPlain(quantity)

    /**
     * toPlainString expands exponent notation first: 1.0E-5 becomes "0.000010" and then "0.00001";
     * null is read as 0.0 and gives "0".
     */
    fun trimTrailingZeros(value: Double?): String = trimTrailingZeros(BigDecimal((value ?: 0.0).toString()).toPlainString())

    /**
     * 格式化为金钱形式, 整数部分每三位用逗号隔开, 保留2位小数
     */
    fun formatDoubleValue(money: Double): Double {
        // The pattern keeps at most 2 decimals, and parse drops the grouping again: 1234.567 gives
        // "1,234.57", then 1234.57.
        val bd = BigDecimal(money)
        return formatAndParse(",###,###.##", bd)
    }

    private fun formatAndParse(pattern: String, bd: BigDecimal): Double {
        val df = DecimalFormat(pattern)
        return df.parse(df.format(bd)).toDouble()
    }

    /*
    根据coinPair的精度显示
     */
    fun formatPriceByCoin(money: Double?, coinName: String): String {
        try {
            return if (money != null && (money.toDouble() != 0.0)) {
                var format = "0.0000"
                // A _USDT suffix is ignored, so "eth_usdt" matches "ETH"; unlisted coins keep
                // "0.0000".
                when (coinName.toUpperCase().replace("_USDT", "")) {
                    "BCH" -> format = "0.0000"
                    "BTC" -> format = "0.0000"
                    "DOT" -> format = "0.000000"
                    "EOS" -> format = "0.000000"
                    "ETC" -> format = "0.000000"
                    "ETH" -> format = "0.0000"
                    "LTC" -> format = "0.0000"
                    "TRX" -> format = "0.00000000"
                    "LINK" -> format = "0.000000"
                }

                // A precision stored under the lower-case coin plus "pricePrecise", e.g.
                // "ethpricePrecise", replaces the table pattern; values outside 0 to 8 change
                // nothing, and a non-numeric value ends in the catch below with "0.0000".
                if (!SpUtil.getString(coinName.toLowerCase().replace("_usdt", "") + "pricePrecise")
                        .trim().isEmpty()) {
                    val pricePrecise = SpUtil.getString(coinName.toLowerCase().replace("_usdt", "") + "pricePrecise")
                    if (!pricePrecise.trim().isEmpty()) {
                        when (SpUtil.getString(coinName.toLowerCase().replace("_usdt", "") + "pricePrecise").toInt()) {
                            0 -> format = "0.00"
                            1 -> format = "0.000"
                            2 -> format = "0.0000"
                            3 -> format = "0.00000"
                            4 -> format = "0.000000"
                            5 -> format = "0.0000000"
                            6 -> format = "0.00000000"
                            7 -> format = "0.000000000"
                            8 -> format = "0.0000000000"
                        }
                    }
                }
                // The pattern has two more decimals than are kept: it rounds at its last digit,
                // then the final two characters are cut. With "0.0000", 1.23456 gives "1.2346",
                // then "1.23"; text of four characters or fewer, such as "5.00", is only trimmed,
                // to "5".
                val df = DecimalFormat(format)
                val decimalMoney = df.format(money.toDouble())
                if (decimalMoney.length <= 4)
                    trimTrailingZeros(decimalMoney)
                else {
                    trimTrailingZeros(decimalMoney.substring(0, decimalMoney.length - 2))
                }
            } else "0.0000"
        } catch (e: Exception) {
            return "0.0000"
        }
    }


    /**
     * Same steps as formatPriceByCoin with the precision passed in: precise 4 uses "0.000000", so
     * 0.1234567 gives "0.123457", then "0.1234".
     */
    fun formatWithPrecision(money: Double?, precise: Int): String {
        return if (money != null && (money.toDouble() != 0.0)) {
            var format = "0.0000"
            when (precise) {
                0 -> format = "0.00"
                1 -> format = "0.000"
                2 -> format = "0.0000"
                3 -> format = "0.00000"
                4 -> format = "0.000000"
                5 -> format = "0.0000000"
                6 -> format = "0.00000000"
                7 -> format = "0.000000000"
                8 -> format = "0.0000000000"
            }

            val df = DecimalFormat(format)
            val decimalMoney = df.format(money.toDouble())
            if (decimalMoney.length <= 4)
                trimTrailingZeros(decimalMoney)
            else {
                trimTrailingZeros(decimalMoney.substring(0, decimalMoney.length - 2))
            }
        } else "0.0000"
    }


    fun formatWithThousands(data: String): String? {
        // The # before the point allows no integer digit, so "0.5" gives ".50"; non-numeric text
        // throws NumberFormatException.
        val df = DecimalFormat("#,###.00") // 金钱的格式
        return df.format(data.toDouble())
    }

    fun trimTrailingZeros(value: String): String {
        var value = value
        // Without a '.' past the first character the text is returned as is, so "100" keeps its
        // zeros.
        if (!value.indexOf(".").let { it > 0 }) {
            return value
        }
        // Zeros at the end go first, then a '.' left last: "12.3400" gives "12.34" and "5.000"
        // gives "5".
        value = value.replace("0+?\$".toRegex(), "")
        value = value.replace("[.]\$".toRegex(), "")
        return value
    }

    /*
    简单格式化，只保留4位小数
     */
    fun formatCoinPriceSimple(money: Double?, coinName: String): String {
        // Every listed coin uses the default pattern, so any non-zero amount is rounded to exactly
        // 4 decimals with no cut or trim.
        return if (money != null && (money.toDouble() != 0.0)) {
            var format = "0.0000" //normal
            when (coinName.toUpperCase()) {
                "BCH" -> format = "0.0000"
                "BTC" -> format = "0.0000"
                "EOS" -> format = "0.0000"
                "ETC" -> format = "0.0000"
                "ETH" -> format = "0.0000"
                "LTC" -> format = "0.0000"
            }

            val df = DecimalFormat(format)
            val decimalMoney = df.format(money.toDouble())
            decimalMoney
        } else "0.0000"
    }

    /*
 根据coinPair的精度显示
  */
    fun formatAmountByCoin(money: Double?, coinName: String): String {
        // Works like formatPriceByCoin but is keyed by "amountPrecise", with every table entry at
        // "0.0000"; there is no catch, so a non-numeric stored precision throws
        // NumberFormatException to the caller.
        return if (money != null && (money.toDouble() != 0.0)) {
            var format = "0.0000"
            when (coinName.toUpperCase().replace("_USDT", "")) {
                "BCH" -> format = "0.0000"
                "BTC" -> format = "0.0000"
                "DOT" -> format = "0.0000"
                "EOS" -> format = "0.0000"
                "ETC" -> format = "0.0000"
                "ETH" -> format = "0.0000"
                "LTC" -> format = "0.0000"
                "TRX" -> format = "0.0000"
                "LINK" -> format = "0.0000"
            }

            if (!SpUtil.getString(coinName.toLowerCase().replace("_usdt", "") + "amountPrecise")
                    .trim().isEmpty()) {
                val pricePrecise = SpUtil.getString(coinName.toLowerCase().replace("_usdt", "") + "amountPrecise")
                if (!pricePrecise.trim().isEmpty()) {
                    when (SpUtil.getString(coinName.toLowerCase().replace("_usdt", "") + "amountPrecise").toInt()) {
                        0 -> format = "0.00"
                        1 -> format = "0.000"
                        2 -> format = "0.0000"
                        3 -> format = "0.00000"
                        4 -> format = "0.000000"
                        5 -> format = "0.0000000"
                        6 -> format = "0.00000000"
                        7 -> format = "0.000000000"
                        8 -> format = "0.0000000000"
                    }
                }
            }
            val df = DecimalFormat(format)
            val decimalMoney = df.format(money.toDouble())
            if (decimalMoney.length <= 4)
                trimTrailingZeros(decimalMoney)
            else {
                trimTrailingZeros(decimalMoney.substring(0, decimalMoney.length - 2))
            }
        } else "0.0000"
    }

    fun formatTwoDecimals(money: Double?): Double? {
        val format = "0.00" // normal
        val df = DecimalFormat(format, DecimalFormatSymbols.getInstance(Locale.US))
        return money?.let { df.format(it).toDouble() }
    }

    fun formatFourDecimalsTruncated(money: Double?): String {
        // Null, zero and NaN give "0.00"; otherwise the last two characters are cut and zeros are
        // kept, so 1.23456 gives "1.23" and 2.5 gives "2.50".
        if (money == null || money == 0.0 || (money).isNaN()) {
            return "0.00"
        }

        val format = "0.0000"
        val df = DecimalFormat(format)
        val decimalMoney = df.format(money)
        return if (decimalMoney.length <= 4)
            decimalMoney
        else {
            decimalMoney.substring(0, decimalMoney.length - 2)
        }
    }

    /*
    直接显示4位小数 - 不用科学计数法
     */
    fun formatFourDecimalsPlain(money: Double?): String {
        if (money == null || money == 0.0) {
            return "0.0000"
        }

        val format = "0.0000"
        val df = DecimalFormat(format, DecimalFormatSymbols.getInstance(Locale.US))
        val decimalMoney = df.format(money)
        val bigNumber = if (decimalMoney.length <= 4)
            BigDecimal(decimalMoney)
        else {
            BigDecimal(decimalMoney.substring(0, decimalMoney.length - 2))
        }
        // toPlainString avoids the exponent form that stripTrailingZeros can produce: 100 is cut
        // to "100.00", stripped to 1E+2 and printed as "100".
        return bigNumber.stripTrailingZeros().toPlainString()
    }

    /**
     * Keeps 4 decimals including zeros: 1.23456789 gives "1.234568", then "1.2345".
     */
    fun formatSixDecimalsTruncated(money: Double?): String {
        if (money == null || money == 0.0) {
            return "0.0000"
        }

        val format = "0.000000"
        val df = DecimalFormat(format)
        val decimalMoney = df.format(money)
        return if (decimalMoney.length <= 4)
            decimalMoney
        else {
            decimalMoney.substring(0, decimalMoney.length - 2)
        }
    }

    fun formatSixDecimalsPlain(money: Double?): String {
        if (money == null || money == 0.0) {
            return "0.000000"
        }

        val format = "0.000000"
        val df = DecimalFormat(format, DecimalFormatSymbols.getInstance(Locale.US))
        val decimalMoney = df.format(money)
        // As in formatFourDecimalsPlain, but 4 decimals survive the cut: 3.1 gives "3.1000", then
        // "3.1".
        val bigNumber = if (decimalMoney.length <= 4)
            BigDecimal(decimalMoney)
        else {
            BigDecimal(decimalMoney.substring(0, decimalMoney.length - 2))
        }
        return bigNumber.stripTrailingZeros().toPlainString()
    }

    fun formatEightDecimalsPlain(money: Float?): String {
        if (money == null || money == 0f) {
            return "0.000000"
        }

        val format = "0.00000000"
        val df = DecimalFormat(format, DecimalFormatSymbols.getInstance(Locale.US))
        // No cut here: the Float widens to double, so 0.1f formats as "0.10000000" and ends as
        // "0.1".
        val decimalMoney = df.format(money)
        val bigNumber = BigDecimal(decimalMoney)
        return bigNumber.stripTrailingZeros().toPlainString()
    }


    fun formatIntegerWithCommas(num: Int): String {
        // 1234567 gives "1,234,567", and 0 gives "0".
        val df = DecimalFormat(",###,##0")
        return df.format(num.toLong())
    }

}
