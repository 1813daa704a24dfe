/*
 * Tests SharedPreferencesHelper's typed save and read methods under keys given as
 * SharedPreferencesKeys: three CorePreferences keys and a local enum key. The type of a key's
 * default fixes the only type that may be saved or read under it. A read before any save gives
 * that default, and a save or read of another type throws.
 */
package de.priradex.abcore;

import android.content.Context;

import de.priradex.abcore.preferences.SharedPreferencesHelper;
import de.priradex.abcore.preferences.SharedPreferencesKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static de.priradex.abcore.preferences.CorePreferences.RATING_FORCE_DISABLE;
import static de.priradex.abcore.preferences.CorePreferences.RATING_LAST_PROMPTED_TIME;
import static de.priradex.abcore.preferences.CorePreferences.RATING_LAUNCHING_TIMES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** Typed preferences under CorePreferences keys and a caller's own key. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    /** A caller's key with a String default (CorePreferences has none). */
    enum AppKeys implements SharedPreferencesKeys {
        /**
         * The key's name comes from a string resource; app_name serves only because a string id is
         * needed.
         */
        USER_NAME("nobody", R.string.app_name);

        final Object defaultValue;
        final int keyResId;

        AppKeys(Object defaultValue, int keyResId) {
            this.defaultValue = defaultValue;
            this.keyResId = keyResId;
        }

        /**
         * The runtime type of this value, here String, decides which typed save and read the
         * helper allows for the key.
         */
        public Object getmDefaultKey() {
            return defaultValue;
        }

        public int getKeyResId() {
            return keyResId;
        }
    }

    /**
     * Robolectric gives each test a fresh application, so every test starts with empty
     * preferences.
     */
    Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eachTypeReadsItsDefaultThenWhatWasSaved() {
        // The core keys default to false, 0 and 0L.
        assertFalse(SharedPreferencesHelper.readBoolean(context, RATING_FORCE_DISABLE));
        assertEquals(0, SharedPreferencesHelper.readInteger(context, RATING_LAUNCHING_TIMES));
        assertEquals(0L, SharedPreferencesHelper.readLong(context, RATING_LAST_PROMPTED_TIME));
        assertEquals("nobody", SharedPreferencesHelper.readString(context, AppKeys.USER_NAME));
        SharedPreferencesHelper.save(context, RATING_FORCE_DISABLE, true);
        SharedPreferencesHelper.save(context, RATING_LAUNCHING_TIMES, 5);
        // 1L << 40 is 1,099,511,627,776, beyond the int range, so reading it back unchanged shows
        // the value is stored as a long.
        SharedPreferencesHelper.save(context, RATING_LAST_PROMPTED_TIME, 1L << 40);
        SharedPreferencesHelper.save(context, AppKeys.USER_NAME, "Ann");
        assertTrue(SharedPreferencesHelper.readBoolean(context, RATING_FORCE_DISABLE));
        assertEquals(5, SharedPreferencesHelper.readInteger(context, RATING_LAUNCHING_TIMES));
        assertEquals(1L << 40, SharedPreferencesHelper.readLong(context, RATING_LAST_PROMPTED_TIME));
        assertEquals("Ann", SharedPreferencesHelper.readString(context, AppKeys.USER_NAME));
    }

    @Test
    public void aKeySavedOrReadAsAnotherTypeThrows() {
        // An Integer key rejects a Boolean, a Boolean key rejects an Integer, an Integer key
        // rejects a Long without widening it, and a Long key rejects a String.
        assertThrows(RuntimeException.class, () -> SharedPreferencesHelper.save(context, RATING_LAUNCHING_TIMES, true));
        assertThrows(RuntimeException.class, () -> SharedPreferencesHelper.save(context, RATING_FORCE_DISABLE, 1));
        assertThrows(RuntimeException.class, () -> SharedPreferencesHelper.save(context, RATING_LAUNCHING_TIMES, 1L));
        assertThrows(RuntimeException.class, () -> SharedPreferencesHelper.save(context, RATING_LAST_PROMPTED_TIME, "1"));
        assertThrows(RuntimeException.class, () -> SharedPreferencesHelper.readBoolean(context, AppKeys.USER_NAME));
        assertThrows(RuntimeException.class, () -> SharedPreferencesHelper.readInteger(context, RATING_LAST_PROMPTED_TIME));
        assertThrows(RuntimeException.class, () -> SharedPreferencesHelper.readLong(context, RATING_LAUNCHING_TIMES));
        assertThrows(RuntimeException.class, () -> SharedPreferencesHelper.readString(context, RATING_FORCE_DISABLE));
        // The rejected saves stored nothing, so the key still reads its default 0.
        assertEquals(0, SharedPreferencesHelper.readInteger(context, RATING_LAUNCHING_TIMES));
    }
}
