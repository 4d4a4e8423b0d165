/*
 * Checks DateUtils' formatters under Robolectric with a plain Application. Each test calls static
 * formatters and compares the exact strings. The GMT test first calls a GMT+8 formatter so that it
 * can check the zone afterwards.
 */
package io.orange.exchange.utils

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// The app's MyApplication is not in the build yet (app/not-built.txt): a plain Application hosts this rule test.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DateUtilsTest {

    @Test
    fun countdownsFormatSecondsAndMillisecondsAsTheirCallersPassThem() {
        // CameraViewActivity passes seconds, CodeCountDownTimer passes milliseconds
        assertEquals("01:02:05", DateUtils.formatDuration(3725))
        // 9000 ms is 9 s, so the minutes read 00 and the seconds read 09.
        assertEquals("00:09", DateUtils.formatMinuteSecond(9000))
    }

    @Test
    fun datesAreShownInGmtPlus8AndSecondTimestampsAreScaled() {
        assertEquals("1970-01-01 08:00:00", DateUtils.formatDateTimeDash(0))
        // The 1 is read as seconds (1000 ms after the epoch), giving 08:00:01 in GMT+8.
        assertEquals("1970/01/01 08:00:01", DateUtils.formatDateTimeSeconds(1))
    }

    @Test
    fun aGmtTimeLeavesTheLocalZoneAsItWas() {
        DateUtils.formatDateTimeDash(0) // the app's formatters set GMT+8
        assertEquals("00:00:00", DateUtils.formatTimeGmt(0))
        // This still reads 08:00 after the GMT call, so that call left the GMT+8 zone in place.
        assertEquals("08:00:00", DateUtils.formatTimeOfDay(0))
    }

    @Test
    fun differencesCountTheirWholeDaysAsHours() {
        // 90000 s is one day and one hour, shown as 25 hours.
        assertEquals("25小时", DateUtils.formatTimeDifference(90000, 0))
        assertEquals("49小时", DateUtils.formatTimeDifferenceStrings("2026-12-18 12:00:00", "2026-12-16 11:00:00"))
        // Two days, one hour and 30 minutes gives 49 hours and 30 minutes; with zero minutes, the
        // line above shows that the minute part is left out.
        assertEquals("49小时30分", DateUtils.formatTimeDifferenceStrings("2026-12-18 12:30:00", "2026-12-16 11:00:00"))
    }
}
