/*
 * Builds a new UTC formatter for server timestamps on each call.
 */
package com.zenmebex.android.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormats {

    /**
     * ISO 8601 in UTC, e.g. 2026-08-01T00:00:00Z.
     */
    public static DateFormat getServerFormat() {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        // Without this, device-zone times would carry the literal Z suffix.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
