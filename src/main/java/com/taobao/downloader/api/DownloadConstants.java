/*
 * Groups the constants the downloader shares: negative integer error codes, the string keys and
 * module name used in statistics reports, and standard HTTP header names. The nested interfaces
 * only hold implicitly public static final values.
 */
package com.taobao.downloader.api;

public interface DownloadConstants {

    /**
     * Error codes.
     */
    interface ErrorCodes {
        /**
         * Still defined so existing callers compile; the deprecation only triggers compiler
         * warnings where it is referenced.
         */
        @Deprecated int ERROR_MINUS_3        = -3;
        int             ERROR_MINUS_4        = -4;
        int             ERROR_MINUS_5        = -5;
        int             ERROR_MINUS_6        = -6;
        int             ERROR_MINUS_7        = -7;
        int             ERROR_MINUS_8        = -8;
        int             ERROR_MINUS_9        = -9;
        int             ERROR_MINUS_10       = -10;
        int             ERROR_MINUS_11       = -11;
        int             ERROR_MINUS_12       = -12;
        int             ERROR_MINUS_13       = -13;
        int             ERROR_MINUS_20       = -20;
        int             ERROR_MINUS_21       = -21;
        int             ERROR_MINUS_22       = -22;
        int             ERROR_MINUS_23       = -23;
        /**
         * Holds the same value as ERROR_MINUS_23, so the two compare equal and cannot both appear
         * as case labels in one switch.
         */
        int             ERROR_MINUS_23_ALT   = -23;
        int             ERROR_MINUS_40       = -40;
        int             ERROR_MINUS_1        = -1;
        int             ERROR_MINUS_2        = -2;

    }

    /**
     * Keys used for statistics reports.
     */
    interface ReportKeys {
        /**
         * Module name that the report keys below are reported under.
         */
        String MODULE     = "download-sdk";
        String URL_RATE   = "url_rate";
        String BIZ_RATE   = "biz_rate";
        String QUALITY    = "quality";
        String URL        = "url";
        String HOST       = "host";
        String HTTPS      = "https";
        String SUCCESS    = "success";
        String BIZ        = "biz";
        String SIZE_RANGE = "sizeRange";
        String TOTAL_TIME = "totalTime";
        String FLOW       = "flow";
        String SPEED      = "speed";
    }

    /**
     * HTTP header names.
     */
    interface HttpHeaders {
        /**
         * Standard header names, spelled as HTTP defines them.
         */
        String CONTENT_LENGTH   = "Content-Length";
        String CONTENT_TYPE     = "Content-Type";
        String CONTENT_RANGE    = "Content-Range";
        String CONTENT_ENCODING = "Content-Encoding";
        String TRANSFER_ENCODING= "Transfer-Encoding";
    }
}
