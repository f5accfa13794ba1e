/*
 * Saves and reads single values in one private preferences file. The typed SharedPreferences call
 * is picked from the runtime class of the value, or of the default when reading. Writes use apply,
 * so they reach disk asynchronously and report no failure, while reads in the same process see
 * them at once.
 */
package com.evledex.fighting.tz.tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the app's SharedPreferences; the type of a value is the type of the object put
 * or of the default given to get.
 */
public class MySpUtils {

    private static final String FILE_NAME = "sg_data";

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else {
            // Double, null and any other type are saved as String.valueOf text, so null is stored
            // as the string "null".
            editor.putString(key, String.valueOf(object));
        }
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = preferences(context);
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        }
        // Only a null or String default gets here; reading a key with a default of another type
        // than it was stored as throws ClassCastException.
        return sp.getString(key, (String) defaultObject);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
