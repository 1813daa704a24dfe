package de.priradex.abcore.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Helper class to handle values stored in android sharedPreferences
 */
public class SharedPreferencesHelper {

    /**
     * Save a boolean value under the given key, if the type of the given key is a Boolean
     *
     * @param key the key of the value which info you want to save
     * @throws RuntimeException if the key is not of the same type as the value
     */
    public static void save(Context context, SharedPreferencesKeys key, boolean value) {
        // The type is checked against the default's runtime class, so a key with a null default
        // throws NullPointerException here.
        if(key.getmDefaultKey().getClass() != Boolean.class) {
            throw new RuntimeException("Expected Datatyp of Preference is Boolean. You gave me: "
                + String.valueOf(key.getmDefaultKey().getClass()));
        }

        // This runs after the type check, so a mismatched key still throws with a null context.
        // Only the boolean save has this null check.
        if(context == null) {
            return;
        }

        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = mPrefs.edit();
        // The stored name is the resolved string resource, not the enum name. Renaming a constant
        // keeps the data, but changing the string resource orphans it.
        editor.putBoolean(context.getString(key.getKeyResId()), value);
        // commit() writes synchronously on the calling thread, and its success result is ignored.
        editor.commit();
    }

    /**
     * Save an integer value under the given key, if the type of the given key is an Integer
     *
     * @param key the key of the value which info you want to save
     * @throws RuntimeException if the key is not of the same type as the value
     */
    public static void save(Context context, SharedPreferencesKeys key, int value) {
        // Unlike the boolean overload, this has no null-context check.
        if(key.getmDefaultKey().getClass() != Integer.class) {
            throw new RuntimeException("Expected Datatyp of Preference is Integer. You gave me: "
                    + String.valueOf(key.getmDefaultKey().getClass()));
        }

        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt(context.getString(key.getKeyResId()), value);
        editor.commit();
    }

    /**
     * Save a long value under the given key, if the type of the given key is a Long
     *
     * @param key the key of the value which info you want to save
     * @throws RuntimeException if the key is not of the same type as the value
     */
    public static void save(Context context, SharedPreferencesKeys key, long value) {
        if(key.getmDefaultKey().getClass() != Long.class) {
            throw new RuntimeException("Expected Datatyp of Preference is Long. You gave me: "
                    + String.valueOf(key.getmDefaultKey().getClass()));
        }

        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = mPrefs.edit();
        editor.putLong(context.getString(key.getKeyResId()), value);
        editor.commit();
    }

    /**
     * Save a string value under the given key, if the type of the given key is a String
     *
     * @param key the key of the value which info you want to save
     * @throws RuntimeException if the key is not of the same type as the value
     */
    public static void save(Context context, SharedPreferencesKeys key, String value) {
        if(key.getmDefaultKey().getClass() != String.class) {
            throw new RuntimeException("Expected Datatyp of Preference is String. You gave me: "
                    + String.valueOf(key.getmDefaultKey().getClass()));
        }

        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = mPrefs.edit();
        // A null value removes the entry, so a later readString returns the key's default.
        editor.putString(context.getString(key.getKeyResId()), value);
        editor.commit();
    }

    /**
     * Read a boolean value from the key
     *
     * @throws RuntimeException if the key is not of the same type as the value
     */
    public static boolean readBoolean(Context context, SharedPreferencesKeys key) {
        if(key.getmDefaultKey().getClass() != Boolean.class) {
            throw new RuntimeException("Trying to read a boolean value but the key is of type "
                    + String.valueOf(key.getmDefaultKey().getClass()));
        }
        // The key's default is returned when nothing is stored. A value stored under the same name
        // with another type makes the getter throw ClassCastException.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(key.getKeyResId()), (Boolean) key.getmDefaultKey());
    }

    /**
     * Read an integer value from the key
     */
    public static int readInteger(Context context, SharedPreferencesKeys key) {
        if(key.getmDefaultKey().getClass() != Integer.class) {
            throw new RuntimeException("Trying to read a integer value but the key is of type "
                    + String.valueOf(key.getmDefaultKey().getClass()));
        }
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(context.getString(key.getKeyResId()), (Integer) key.getmDefaultKey());
    }

    /**
     * Read a long value from the key
     */
    public static long readLong(Context context, SharedPreferencesKeys key) {
        if(key.getmDefaultKey().getClass() != Long.class) {
            throw new RuntimeException("Trying to read a long value but the key is of type "
                    + String.valueOf(key.getmDefaultKey().getClass()));
        }
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(context.getString(key.getKeyResId()), (Long) key.getmDefaultKey());
    }

    /**
     * Only keys with a String default are accepted.
     */
    public static String readString(Context context, SharedPreferencesKeys key) {
        if(key.getmDefaultKey().getClass() != String.class) {
            throw new RuntimeException("Trying to read a string value but the key is of type "
                    + String.valueOf(key.getmDefaultKey().getClass()));
        }
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(key.getKeyResId()), (String) key.getmDefaultKey());
    }
}
