/*
 * Carries a city name, fixed at construction, with no setter.
 */
package com.pelnevo.farmer.event;

/**
 * description：定位城市事件
 */
public class GPSEvent {
    private String city;

    public GPSEvent(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }
}
