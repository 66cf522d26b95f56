/*
 * Holds the chosen event's details as twelve plain string fields in a Serializable bean, so a
 * whole instance can travel in a Bundle or Intent extra. Every field is null until its setter
 * runs, and no setter checks, trims or converts what it stores.
 */
package com.model;

import java.io.Serializable;

/**
 * The chosen event's details as the main screen and its tabs show them.
 */
public class EventModel implements Serializable {

    /**
     * No serialVersionUID is declared, so the serial form is computed from the class shape;
     * adding, removing or retyping these fields changes what an earlier serialized copy can be
     * read back as.
     */
    private String id;
    private String name;
    private String shortName;
    /**
     * Date text ready for display; nothing here parses or reformats it, so it is shown exactly as
     * it was set.
     */
    private String dateText;
    private String cityName;
    private String countryName;
    private String venueName;
    private String venueAddress;
    /**
     * Coordinates are kept as text, so any map or distance step must parse them itself and handle
     * a null or non-numeric value, since the setters accept anything.
     */
    private String latitude;
    private String longitude;
    private String securityCode;
    private String shareDetails;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getDateText() {
        return dateText;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getVenueName() {
        return venueName;
    }

    public void setVenueName(String venueName) {
        this.venueName = venueName;
    }

    public String getVenueAddress() {
        return venueAddress;
    }

    public void setVenueAddress(String venueAddress) {
        this.venueAddress = venueAddress;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }

    public String getShareDetails() {
        return shareDetails;
    }

    public void setShareDetails(String shareDetails) {
        this.shareDetails = shareDetails;
    }
}
