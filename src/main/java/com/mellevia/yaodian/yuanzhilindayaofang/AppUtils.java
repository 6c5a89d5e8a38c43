/*
 * Static helpers: joining a string list with a separator through Android's TextUtils, and reading
 * the installed package's version name. The version lookup returns an empty string when the
 * package lookup fails.
 */
package com.mellevia.yaodian.yuanzhilindayaofang;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.List;

public class AppUtils {

    public static String join(List<String> items, String separator) {
        return TextUtils.join(separator, items);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
