/*
 * Static helpers for the browser's start address: keep it in private shared preferences, check and
 * normalise typed input, and find the Activity behind a Context.
 */
package com.valsatia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.util.Patterns;

import com.valsatia.yumbrowser.BaseApplication;
import com.valsatia.yumbrowser.R;

public class Utils {

    private static final String PREFS = "config";
    private static final String KEY_URL = "url";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String loadUrlfromPreferences(Context context) {
        // Returns the empty string when nothing has been saved yet.
        return prefs(context).getString(KEY_URL, "");
    }

    public static void saveUrltoPreferences(Context context, String url) {
        // apply writes to disk asynchronously, but later reads see the new value at once.
        prefs(context).edit().putString(KEY_URL, url).apply();
    }

    //showTip为true时（用户输入），网址无效则提示
    public static boolean validUrl(String url, boolean showTip) {
        // Trimming before matching lets " host/page " pass, while null and blank input fail
        // without throwing.
        boolean valid = url != null && Patterns.WEB_URL.matcher(url.trim()).matches();
        if (!valid && showTip) {
            BaseApplication app = BaseApplication.getInstance();
            T.showShort(app, app.getString(R.string.url_tip));
        }
        return valid;
    }

    //没有协议头时补上http://
    public static String normalUrl(String url) {
        String u = url.trim();
        return u.contains("://") ? u : "http://" + u;
    }

    public static Activity getActivityByContext(Context context) {
        // Unwraps ContextWrapper layers until an Activity appears, so an Application context
        // yields null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
