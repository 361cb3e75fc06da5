/*
 * Payload of initConf: the list of emergencies, each reduced to its id.
 */
package com.lanronor.safewomen.model.bean;

import java.util.List;

/**
 * The start configuration (initConf): the user's open emergencies.
 */
public class InitConfBean {
    private List<EmergencyBean> emergency;

    public List<EmergencyBean> getEmergency() {
        return emergency;
    }

    /**
     * Only the id is read, as a string, in the same form as StartEmergencyBean's id.
     */
    public static class EmergencyBean {
        private String id;

        public String getId() {
            return id;
        }
    }
}
