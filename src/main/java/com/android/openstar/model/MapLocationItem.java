/*
 * A place with a title, an address and coordinates, with every field mutable. It implements
 * Serializable, so an instance can be written with Java serialization, for example as an Intent
 * extra.
 */
package com.android.openstar.model;

import java.io.Serializable;

/**
 * 地点
 */
public class MapLocationItem implements Serializable {
    private String title;
    private String address;
    /**
     * The coordinates are primitive doubles and default to 0.0 when never set. That default is
     * itself a valid coordinate, so it cannot signal "unset".
     */
    private double latitude;
    private double longitude;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
