/*
 * Keeps one entry of the user's connections as plain fields: who the other person is and how to
 * reach them, the latest message with its date, a badge count, and five independent flags. It
 * holds no logic, and no setter checks or relates the flags, so a caller must keep pending and
 * connected consistent itself. It is Serializable, so an entry can be passed whole, for example as
 * an Intent extra.
 */
package com.model;

import java.io.Serializable;

/**
 * A connection (or a connection request) of the user, as listed and as opened in the chat.
 */
public class Connection_Model implements Serializable {

    /**
     * connectionId and userId are separate ids; one is not derived from the other.
     */
    private String connectionId;
    private String userId;
    private String name;
    private String title;
    private String company;
    private String email;
    private String linkedinId;
    private String profilePic;
    private String message;
    private String messageDate;
    /**
     * The badge count is held as text, so a caller wanting a number must parse it and handle null.
     */
    private String badgeCount;
    private boolean support;
    /**
     * Named privateNote because private is a Java keyword; the accessors still read isPrivate and
     * setPrivate.
     */
    private boolean privateNote;
    /**
     * pending and connected are set on their own; nothing here stops both from being true at once.
     */
    private boolean pending;
    private boolean connected;
    private boolean hasNewMessage;

    public String getConnectionId() {
        return connectionId;
    }

    public void setConnectionId(String connectionId) {
        this.connectionId = connectionId;
    }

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getLinkedinId() {
        return linkedinId;
    }

    public void setLinkedinId(String linkedinId) {
        this.linkedinId = linkedinId;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageDate() {
        return messageDate;
    }

    public void setMessageDate(String messageDate) {
        this.messageDate = messageDate;
    }

    public String getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(String badgeCount) {
        this.badgeCount = badgeCount;
    }

    public boolean isSupport() {
        return support;
    }

    public void setSupport(boolean support) {
        this.support = support;
    }

    public boolean isPrivate() {
        return privateNote;
    }

    public void setPrivate(boolean privateNote) {
        this.privateNote = privateNote;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setHasNewMessage(boolean hasNewMessage) {
        this.hasNewMessage = hasNewMessage;
    }
}
