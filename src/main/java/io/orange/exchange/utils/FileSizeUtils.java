/*
 * Measures a file, or a directory by summing its files recursively, and turns byte counts into
 * text with 1024-step units or into a rounded number in a chosen unit. getFormattedFileSize drives
 * the path: it picks getDirectorySize or getFileLength, then passes the total to formatFileSize.
 */
package io.orange.exchange.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 获取文件或文件夹大小，并将各类文件大小单位转换成 可视 字符串
 */

public class FileSizeUtils {


    // 大小单位

    public static final int UNIT_BYTE = 1;   // Bytes

    /**
     * Unit codes accepted by convertFileSize's sizeType; each step up is a factor of 1024.
     */
    public static final int UNIT_KB = 2;     // KiloBytes

    public static final int UNIT_MB = 3;     // MegaBytes

    public static final int UNIT_GB = 4;     // GigaBytes


    /**
     * 获取文件或文件夹大小的可视字符串
     */
    public static String getFormattedFileSize(String FilePath) {

        File f = new File(FilePath);
        long blockSize = 0;
        // An exception from measuring is logged and swallowed with blockSize still 0, so the text
        // becomes 0B.
        try {

            if (f.isDirectory()) {

                blockSize = getDirectorySize(f);

            } else {

                blockSize = getFileLength(f);

            }

        } catch (Exception e) {

            e.printStackTrace();

            Log.e("获取文件大小", "获取失败!");

        }

        return formatFileSize(blockSize);

    }

    public static long getFileLength(File f) throws Exception {

        long size = 0;

        File flist = f;

        if (flist.exists()) {

            FileInputStream fis = new FileInputStream(flist);

            size = fis.available();

            fis.close();

        } else {

            // A missing path is created as an empty file and 0 is returned; createNewFile can
            // throw IOException, for example when the parent folder is missing, and that reaches
            // the caller.
            flist.createNewFile();

            Log.e("获取文件大小", "文件不存在!");

        }

        return size;

    }


    /**
     * 获取文件夹大小
     */
    private static long getDirectorySize(File f) throws Exception {
        long size = 0;
        // Each subfolder is descended into recursively, and plain files are measured with
        // getFileLength.
        File[] flist = f.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getDirectorySize(flist[i]);
            } else {
                size = size + getFileLength(flist[i]);
            }
        }
        return size;

    }

    /**
     * 转换文件大小
     */
    public static String formatFileSize(long fileS) {

        // Each band divides by 1024, 1048576 or 1073741824 and keeps two decimals, e.g. 1536 gives
        // 1.50KB and 500 gives 500.00B; the decimal separator follows the default locale, unlike
        // in convertFileSize.
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString="0B";

        if (fileS == 0) {
            return fileSizeString;
        } else if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        }
        return fileSizeString;

    }

    /**
     * e.g. 1536 with UNIT_KB gives 1.5, and 1500 with UNIT_KB gives 1.46 after rounding.
     */
    public static double convertFileSize(long fileS, int sizeType) {
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        double fileSizeLong = 0.0;
        // An unknown sizeType returns 0.0. Rounding goes through format and parse, so the format
        // keeps a dot as the decimal separator, which Double.valueOf reads, whatever the locale.
        switch (sizeType) {
            case UNIT_BYTE:
                fileSizeLong = Double.valueOf(df.format((double) fileS));
                break;
            case UNIT_KB:
                fileSizeLong = Double.valueOf(df.format(fileS / 1024.0));
                break;
            case UNIT_MB:
                fileSizeLong = Double.valueOf(df.format(fileS / 1048576.0));
                break;
            case UNIT_GB:
                fileSizeLong = Double.valueOf(df.format(fileS / 1073741824.0));

        }
        return fileSizeLong;

    }

}
