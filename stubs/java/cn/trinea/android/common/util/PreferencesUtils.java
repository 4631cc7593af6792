// Stand-in for Trinea's android-common PreferencesUtils (not served by the registry): the members the
// project calls, reading and writing the app's default SharedPreferences.
package cn.trinea.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesUtils {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Returns -1 when the key is absent. */
    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, -1);
    }

    public static boolean putInt(Context context, String key, int value) {
        return prefs(context).edit().putInt(key, value).commit();
    }

    /** Returns -1 when the key is absent. */
    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, -1L);
    }

    public static boolean putLong(Context context, String key, long value) {
        return prefs(context).edit().putLong(key, value).commit();
    }
}
