/*
 * Payload of startEmergency and updateEmergency: the emergency's id, as a string.
 */
package com.lanronor.safewomen.model.bean;

/**
 * The id of an emergency (startEmergency).
 */
public class StartEmergencyBean {
    private String id;

    public String getId() {
        return id;
    }
}
