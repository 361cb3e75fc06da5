/*
 * Payload of getEmergencyInfo: the last reported position and phone of the person in need, plus
 * the voice clips sent during the emergency.
 */
package com.lanronor.safewomen.model.bean;

import java.util.List;

/**
 * An emergency (getEmergencyInfo): where the person in need is and the voice clips sent.
 */
public class NavigationBean {
    private EmergencyInfoBean emergency_info;
    private List<EmergencyVoicesBean> emergency_voices;

    public EmergencyInfoBean getEmergency_info() {
        return emergency_info;
    }

    public List<EmergencyVoicesBean> getEmergency_voices() {
        return emergency_voices;
    }

    public static class EmergencyInfoBean {
        /**
         * Latitude and longitude arrive as decimal text, so they must be parsed, for example with
         * Double.parseDouble, before building a coordinate such as NaviLatLng.
         */
        private String last_lat;
        private String last_lng;
        private String mobile;

        public String getLast_lat() {
            return last_lat;
        }

        public String getLast_lng() {
            return last_lng;
        }

        public String getMobile() {
            return mobile;
        }
    }

    /**
     * One voice clip; add_time is unix seconds as text.
     */
    public static class EmergencyVoicesBean {
        /**
         * To use it with an API that takes milliseconds, parse it and multiply by 1000; for
         * example, 1500 seconds becomes 1500000.
         */
        private String add_time;
        private String listened;
        private String voice_url;

        public String getAdd_time() {
            return add_time;
        }

        public String getListened() {
            return listened;
        }

        public String getVoice_url() {
            return voice_url;
        }
    }
}
