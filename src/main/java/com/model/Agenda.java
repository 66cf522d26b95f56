/*
 * Keeps one agenda session as plain text fields plus the list of its speakers, and turns that list
 * into a single speaker line. No setter parses, checks or links one field to another, so callers
 * keep related fields consistent themselves. It is Serializable, so an instance can travel whole,
 * for example as an Intent extra, as long as its speaker objects serialize too.
 */
package com.model;

import java.io.Serializable;

import java.util.ArrayList;
import java.util.List;

/**
 * One session of the event's agenda, with its reminder and rating as the user set them.
 */
public class Agenda implements Serializable {

    private String id;
    private String eventId;
    private String title;
    private String description;
    private boolean expandable;
    private String sessionName;
    private String venue;
    private String room;
    private String roomId;
    private String floorId;
    /**
     * date and displayDate are stored exactly as given; nothing here converts one into the other,
     * so a caller that changes one must also set the other.
     */
    private String date;
    private String displayDate;
    /**
     * timing is kept apart from startTime and endTime, and none of the three is derived from the
     * others.
     */
    private String timing;
    private String startTime;
    private String endTime;
    private String enoNo;
    private String hashTag;
    private String sessionStatus;
    private String day;
    private String color;
    /**
     * The four reminder fields are independent strings; setting reminderFlag does not clear or
     * fill the label, value or alertTime.
     */
    private String reminderFlag;
    private String reminderLabel;
    private String reminderValue;
    private String alertTime;
    private String contactInfo;
    /**
     * Rating is kept as text; a caller that needs a number must parse it and handle a null or
     * non-numeric value.
     */
    private String rating;
    /**
     * Starts as an empty list, so getSpeaker on a new object returns "" instead of failing.
     */
    private List<SpeakerAndVisitorModel> speakers = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setFloorId(String floorId) {
        this.floorId = floorId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDisplayDate() {
        return displayDate;
    }

    public void setDisplayDate(String displayDate) {
        this.displayDate = displayDate;
    }

    public String getTiming() {
        return timing;
    }

    public void setTiming(String timing) {
        this.timing = timing;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setEnoNo(String enoNo) {
        this.enoNo = enoNo;
    }

    public void setHashTag(String hashTag) {
        this.hashTag = hashTag;
    }

    public String getSessionStatus() {
        return sessionStatus;
    }

    public void setSessionStatus(String sessionStatus) {
        this.sessionStatus = sessionStatus;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getReminderFlag() {
        return reminderFlag;
    }

    public void setReminderFlag(String reminderFlag) {
        this.reminderFlag = reminderFlag;
    }

    public String getReminderLabel() {
        return reminderLabel;
    }

    public void setReminderLabel(String reminderLabel) {
        this.reminderLabel = reminderLabel;
    }

    public String getReminderValue() {
        return reminderValue;
    }

    public void setReminderValue(String reminderValue) {
        this.reminderValue = reminderValue;
    }

    public String getAlertTime() {
        return alertTime;
    }

    public void setAlertTime(String alertTime) {
        this.alertTime = alertTime;
    }

    public String getContactInfo() {
        return contactInfo;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    /**
     * Returns the live list, not a copy, so adding or removing speakers here changes what
     * getSpeaker returns next.
     */
    public List<SpeakerAndVisitorModel> getSpeakers() {
        return speakers;
    }

    /**
     * Keeps the caller's list itself, so later changes the caller makes to that list show up in
     * this session.
     */
    public void setSpeakers(List<SpeakerAndVisitorModel> speakers) {
        this.speakers = speakers;
    }

    /** The names of the session's speakers, comma separated. */
    public String getSpeaker() {
        // Walks the speakers in list order and joins their names; for speakers named "Ann" and
        // "Ben" the result is "Ann, Ben", and for an empty list it is "".
        StringBuilder names = new StringBuilder();
        for (SpeakerAndVisitorModel speaker : speakers) {
            // The separator goes in only once something has been written, so the result has no
            // leading comma; a first speaker with an empty name leaves the builder empty, so ""
            // then "Ben" gives "Ben".
            if (names.length() > 0) {
                names.append(", ");
            }
            names.append(speaker.getName());
        }
        return names.toString();
    }
}
