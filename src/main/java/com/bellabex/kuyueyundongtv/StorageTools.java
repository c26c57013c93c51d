/*
 * Stores string values in a private SharedPreferences file and reads them back, returning an empty
 * string when the context is null, the key is empty or nothing is stored. The access key and
 * access secret fall back to a string resource with the same name when no stored value is found.
 */
package com.bellabex.kuyueyundongtv;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 保存AK
 */
public class StorageTools {

    public static final String KEY_CLOUDGAME_ACCESSKEY = "accessKey";
    public static final String KEY_CLOUDGAME_ACCESSSECRET = "accessSecret";
    private static final String CLOUDGAME_DEMO = "cloudgame_demo";

    /**
     * @param key  键
     * @param value 值
     */
    public static void savePreference(final Context context, final String key, final String value) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(CLOUDGAME_DEMO, Context.MODE_PRIVATE);
            // commit writes synchronously, so the value can be read back as soon as this returns.
            settings.edit().putString(key, value).commit();
        }
    }

    public static String getPreference(final Context context, final String key) {
        String value = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            SharedPreferences settings = context.getSharedPreferences(CLOUDGAME_DEMO, Context.MODE_PRIVATE);
            value = settings.getString(key, "");
        }
        return value;
    }

    /**
     * A stored non-empty value takes precedence over the resource, and an empty stored value falls
     * through to it.
     */
    public static String getAccessKey(Context context) {
        String value = getPreference(context, KEY_CLOUDGAME_ACCESSKEY);
        if (TextUtils.isEmpty(value)) {
            value = Utils.getStringValue(context, KEY_CLOUDGAME_ACCESSKEY);
        }
        return value;
    }

    public static String getAccessSecret(Context context) {
        String value = getPreference(context, KEY_CLOUDGAME_ACCESSSECRET);
        if (TextUtils.isEmpty(value)) {
            value = Utils.getStringValue(context, KEY_CLOUDGAME_ACCESSSECRET);
        }
        return value;
    }

}
