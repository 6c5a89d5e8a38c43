/*
 * Static helpers that test whether text is one http or https link, and show a short toast.
 */
package util;

import android.content.Context;
import android.widget.Toast;

public class MessageUtil {

    public static boolean isUrl(String text) {
        return text != null && text.matches("(?i)https?://\\S+");
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
