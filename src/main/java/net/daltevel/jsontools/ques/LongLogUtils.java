/*
 * Writes long text to the Android error log in pieces of at most 1024 characters. A null or empty
 * tag or content writes nothing.
 */
package net.daltevel.jsontools.ques;

import android.util.Log;

public class LongLogUtils {
    private static final int LOG_MAX_LENGTH = 1024;

    public static void e(String TAG, String content) {
        if (TAG == null || TAG.length() == 0
                || content == null || content.length() == 0)
            return;

        long contentLength = content.length();
        // Text of exactly 1024 characters or fewer is written as a single entry.
        if (contentLength <= LOG_MAX_LENGTH) {
            Log.e(TAG, content);
        } else {
            // 分段输出，避免单条日志过长被截断
            while (content.length() > LOG_MAX_LENGTH) {
                String c = content.substring(0, LOG_MAX_LENGTH);
                content = content.substring(LOG_MAX_LENGTH);
                Log.e(TAG, c);
            }

            Log.e(TAG, content);
        }
    }
}
