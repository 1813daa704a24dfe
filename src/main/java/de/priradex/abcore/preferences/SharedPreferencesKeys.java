package de.priradex.abcore.preferences;

/**
 * Common interface for shared preferences keys
 */
public interface SharedPreferencesKeys {

    /**
     * Return the keyId of the key
     */
    public int getKeyResId();

    /**
     * Return the default key of the key
     */
    public Object getmDefaultKey();

    /**
     * This has the same signature as Enum.name(), so enums such as CorePreferences satisfy it
     * without extra code.
     */
    public String name();
}
