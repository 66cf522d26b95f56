package com.model;

/**
 * One stored push notification as the notification list shows it: its row id, title and message,
 * the push's "activity" type (e.g. "chat"), the id it points at (e.g. the chat's connection id) and
 * whether it has been read ("true"/"false").
 */
public class NotificationItem {
    /**
     * This is an int row id, unlike the string ids elsewhere, and it is 0 until set.
     */
    private int id;
    private String title;
    private String message;
    private String type;
    /**
     * Its meaning depends on type. For a "chat" notification it is the connection id.
     */
    private String targetId;
    /**
     * The value is the text "true" or "false". Compare strings, since nothing here turns it into a
     * boolean.
     */
    private String readStatus;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(String readStatus) {
        this.readStatus = readStatus;
    }
}
