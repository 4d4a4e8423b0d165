package com.download.library;

/**
 * The settings of one download, handed to DownloadListener with each callback. No caller reads
 * any of them, so it carries none.
 */
public class Extra {
}
