/*
 * Event categories; each name() is sent as the category and prefixes the action.
 */
package de.priradex.abcore.tracking;

public enum TrackingCategories {
    PREMIUM_UPGRADE,
    COMPANY_CONTACT,
    APP_RATING,
    GENERAL,
    AD
}
