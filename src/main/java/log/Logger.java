/*
 * Writes any object to logcat at debug level under the "Logger" tag; a null message prints as
 * "null".
 */
package log;

import android.util.Log;

public class Logger {

    public static void print(Object message) {
        Log.d("Logger", String.valueOf(message));
    }
}
