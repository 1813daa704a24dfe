/*
 * Validates an email address against Android's address pattern.
 */
package de.priradex.abcore.utils;

import android.util.Patterns;

/**
 * Small checks on user input.
 */
public class SystemHelper {

    public static boolean isEmailValid(String email) {
        // A null email is invalid rather than throwing.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
