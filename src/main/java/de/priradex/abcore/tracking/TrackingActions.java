/*
 * Action kinds; trackAction joins each name() into the event action, e.g.
 * GENERAL_SYSTEM_RESPONSE_START_APPLICATION.
 */
package de.priradex.abcore.tracking;

public enum TrackingActions {
    CLICKED,
    SYSTEM_RESPONSE,
    USER_TRIGGERED
}
