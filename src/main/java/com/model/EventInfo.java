package com.model;

/**
 * One event of the event list: what EventListFragment reads from "app_events" and
 * EventListAdapter shows in a row and stores on the User when the event is chosen.
 * eventType is the event's privacy; date is the day range ("12-14") and months the month text
 * ("Mar 2017") made by DateRange.
 */
public class EventInfo {

    /**
     * Every field stays null until its setter runs, so a row must check before showing one.
     */
    private String eventId;
    private String name;
    /**
     * This is copied as given, with no check. It may be null if the event list leaves it out.
     */
    private String eventType;
    private String city;
    private String country;
    private String editionId;
    private String logoUrl;
    /**
     * This holds only the day range, such as "12-14". The month and year are in months, so a full
     * date needs both.
     */
    private String date;
    private String months;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getEditionId() {
        return editionId;
    }

    public void setEditionId(String editionId) {
        this.editionId = editionId;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMonths() {
        return months;
    }

    public void setMonths(String months) {
        this.months = months;
    }
}
