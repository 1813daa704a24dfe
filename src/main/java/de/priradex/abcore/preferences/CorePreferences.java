/*
 * Each constant pairs a default value, whose boxed type decides which typed save or read in
 * SharedPreferencesHelper accepts it, with a string resource id naming the stored key.
 */
package de.priradex.abcore.preferences;

import de.priradex.abcore.R;

/**
 * This enum contains predefined preferences keys
 */
public enum CorePreferences implements SharedPreferencesKeys {

    /**
     * 0l boxes to Long, so only the long save and readLong accept this key.
     */
    RATING_LAST_PROMPTED_TIME(0l, R.string.m_core_preferences_rating_lastpromted),
    RATING_LAUNCHING_TIMES(new Integer(0), R.string.m_core_preferences_rating_launchingtimes),
    RATING_FORCE_DISABLE(false, R.string.m_core_preferences_rating_forcedisable);

    Object mDefaultKey;

    int mKeyResId;

    CorePreferences(Object defaultKey, int keyResId) {
        mDefaultKey = defaultKey;
        this. mKeyResId = keyResId;
    }

    /**
     * Return the default key
     */
    @Override
    public Object getmDefaultKey() {
        return mDefaultKey;
    }

    @Override
    public int getKeyResId() {
        return mKeyResId;
    }
}
