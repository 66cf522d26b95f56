/*
 * Holds one list or card entry as 29 string fields in a single Serializable bean, so one type
 * serves people (designation, company, bio), exhibitors (website, products) and agenda sessions
 * (day, timing, venue, speaker). Each field is null until set, setters store their argument
 * unchanged, and no field is derived from another, so a screen fills only the fields its kind of
 * entry uses and leaves the rest null.
 */
package com.model;

import java.io.Serializable;

/**
 * A person or item shown on a card (VBCard) and in the visitor, speaker, exhibitor and agenda lists.
 */
public class SpeakerAndVisitorModel implements Serializable {

    /**
     * All fields are String, which is Serializable, so the whole entry can be written into an
     * Intent extra with no custom serialization.
     */
    private String userId;
    private String name;
    private String designation;
    /**
     * Has a getter but no setter, so an instance built through setters returns null here; giving
     * it a value means writing the field directly.
     */
    private String designationDetail;
    private String company;
    private String email;
    private String phone;
    private String bio;
    private String city;
    private String country;
    /**
     * Kept independently of city and country: setting those does not update this field nor the
     * reverse, so a screen that shows location must set it itself.
     */
    private String location;
    private String profileImage;
    /**
     * Connect status and connection id are separate strings with no link kept between them;
     * updating one leaves the other as it was.
     */
    private String connectStatus;
    private String connectionId;
    private String facebookUrl;
    private String linkedinId;
    private String eventId;
    private String eventName;
    /**
     * Like designationDetail, it can only be read here; with no setter it stays null unless the
     * field is written directly.
     */
    private String identifier;
    /**
     * These flags are strings, not booleans, so tests must compare text, and a null flag matches
     * no set value.
     */
    private String atEventFlag;
    private String checkedInFlag;
    /**
     * Check-in time is stored as the text given, with no parsing or time-zone handling in this
     * class.
     */
    private String checkInTime;
    private String content;
    private String website;
    private String products;
    /**
     * The agenda fields day, timing, venue and speaker are plain text; speaker is a String, not a
     * reference to another entry of this type.
     */
    private String day;
    private String timing;
    private String venue;
    private String speaker;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getDesignationDetail() {
        return designationDetail;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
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

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getConnectStatus() {
        return connectStatus;
    }

    public void setConnectStatus(String connectStatus) {
        this.connectStatus = connectStatus;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public void setConnectionId(String connectionId) {
        this.connectionId = connectionId;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public void setFacebookUrl(String facebookUrl) {
        this.facebookUrl = facebookUrl;
    }

    public String getLinkedinId() {
        return linkedinId;
    }

    public void setLinkedinId(String linkedinId) {
        this.linkedinId = linkedinId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getAtEventFlag() {
        return atEventFlag;
    }

    public void setAtEventFlag(String atEventFlag) {
        this.atEventFlag = atEventFlag;
    }

    public String getCheckedInFlag() {
        return checkedInFlag;
    }

    public void setCheckedInFlag(String checkedInFlag) {
        this.checkedInFlag = checkedInFlag;
    }

    public String getCheckInTime() {
        return checkInTime;
    }

    public void setCheckInTime(String checkInTime) {
        this.checkInTime = checkInTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getProducts() {
        return products;
    }

    public void setProducts(String products) {
        this.products = products;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getTiming() {
        return timing;
    }

    public void setTiming(String timing) {
        this.timing = timing;
    }

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public String getSpeaker() {
        return speaker;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }
}
