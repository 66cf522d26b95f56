/*
 * Holds the signed-in user's profile, login details and chosen-event values as one mutable bean.
 * Fields start null except loginType ("0"), userRole (0) and scannerVerified (false); every setter
 * stores its argument as given, with no checks, so null can replace a default.
 */
package com.model;

/**
 * The signed-in user, kept whole as JSON by AppController.saveUser/loadUser, with the event chosen.
 */
public class User {

    private String userId;
    private String token;
    private String name;
    private String email;
    private String phone;
    /**
     * phoneExt, countryCode and placeAddress have setters but no getters; their values are
     * reachable only through the object as a whole, such as when it is saved as JSON.
     */
    private String phoneExt;
    private String about;
    private String company;
    private String designation;
    /**
     * City, country, location code and place id are set one by one; nothing here keeps them
     * consistent, so changing the place means setting each of them.
     */
    private String cityName;
    private String countryName;
    private String locationCode;
    private String countryCode;
    private String placeId;
    private String placeAddress;
    private String profilePicture;
    /**
     * Starts as "0" so a user built without a login step still has a non-null login type.
     */
    private String loginType = "0";
    private String loginSource;
    /**
     * Boxed Integer defaulting to 0; setUserRole(null) is accepted, after which unboxing
     * getUserRole() into an int throws NullPointerException.
     */
    private Integer userRole = 0;
    /**
     * eventId, editionId and eventType carry the chosen event's id, edition and privacy type, the
     * values EventInfo keeps under the same names; they are null on a fresh User.
     */
    private String eventId;
    private String editionId;
    private String eventType;
    /**
     * status and eventCount have no default, so they are null until set; compare them with an int
     * only after a null check, or unboxing throws NullPointerException.
     */
    private Integer status;
    private Integer eventCount;
    /**
     * Primitive boolean, so it reads false until set and can never be null.
     */
    private boolean scannerVerified;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public void setPhoneExt(String phoneExt) {
        this.phoneExt = phoneExt;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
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

    public String getLocationCode() {
        return locationCode;
    }

    public void setLocationCode(String locationCode) {
        this.locationCode = locationCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public void setPlaceAddress(String placeAddress) {
        this.placeAddress = placeAddress;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getLoginSource() {
        return loginSource;
    }

    public void setLoginSource(String loginSource) {
        this.loginSource = loginSource;
    }

    public Integer getUserRole() {
        return userRole;
    }

    public void setUserRole(Integer userRole) {
        this.userRole = userRole;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEditionId() {
        return editionId;
    }

    public void setEditionId(String editionId) {
        this.editionId = editionId;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getEventCount() {
        return eventCount;
    }

    public void setEventCount(Integer eventCount) {
        this.eventCount = eventCount;
    }

    public boolean isScannerVerified() {
        return scannerVerified;
    }

    public void setScannerVerified(boolean scannerVerified) {
        this.scannerVerified = scannerVerified;
    }
}
