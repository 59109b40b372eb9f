/*
 * Static helpers for time and hex. now gives whole epoch seconds. Stored timestamps are parsed
 * strictly and written in UTC, display uses the device locale, and hex strings appear in feedback
 * records and error messages.
 */
package unnamed;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Times are epoch seconds; timestamps are ISO-8601 strings.
 */
final class Clock {
    private Clock() {
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Accepts a "Z" or "+hh:mm" zone. Returns -1 when the string can't be parsed.
     */
    static long parseTimestamp(String timestamp) {
        // A new formatter each call, because SimpleDateFormat holds mutable state; strict mode
        // rejects a month of 13 instead of rolling it over.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
        format.setLenient(false);
        try {
            // Milliseconds are truncated to seconds, so 1500 ms gives 1.
            return format.parse(timestamp).getTime() / 1000;
        } catch (ParseException e) {
            return -1;
        }
    }

    static String formatTimestamp(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Seconds are scaled back to milliseconds; the output always ends in Z.
        return format.format(new Date(time * 1000));
    }

    static String format(long time) {
        return DateFormat.getDateTimeInstance().format(new Date(time * 1000));
    }

    static byte[] hexToBytes(String hex) {
        // An odd-length string drops its last digit; a non-hex pair throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }

    static String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes)
            hex.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        return hex.toString();
    }
}
