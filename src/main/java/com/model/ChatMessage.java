package com.model;

/**
 * One row of the chat screen: a message or a private note, whether this user sent it (isSelf),
 * its text, id, day ("Today" or "dd Month yyyy"), time ("HH:mm"), the other person's picture,
 * and its type ("0" a message, "1" a private note).
 */
public class ChatMessage {

    /** Read directly by ChatAdapter. */
    public boolean isSelf;
    private String message;
    private String id;
    private String date;
    private String time;
    private String profilePicture;
    private String type;

    /**
     * The only setter for isSelf, under a different name; the field being public, it can also be
     * written directly.
     */
    public void setMine(boolean isSelf) {
        this.isSelf = isSelf;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    /**
     * Held as text: compare with "0" or "1" as strings, not as numbers.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
