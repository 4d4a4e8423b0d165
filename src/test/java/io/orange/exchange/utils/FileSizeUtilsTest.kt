package io.orange.exchange.utils

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Locale

class FileSizeUtilsTest {

    @Test
    fun aVideosSizeInMegabytesReadsInACommaLocale() {
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.GERMANY)
        try {
            // the OTC order detail compares a picked video's size in MB against its limit
            assertEquals(1.5, FileSizeUtils.convertFileSize(1572864, FileSizeUtils.UNIT_MB), 0.0)
        } finally {
            Locale.setDefault(locale)
        }
    }
}
