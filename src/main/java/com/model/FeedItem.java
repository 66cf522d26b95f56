/*
 * Holds one feed post as eight string fields that each start as the empty string; setters replace
 * a value and getters return it unchanged, with no trimming or checks.
 */
package com.model;

/**
 * One post of the event news feed (FeedFragment, FeedAdapter). Text fields start as "" because
 * the adapter tests them with equals("") and the feed may leave any of them out.
 */
public class FeedItem {

    /**
     * The empty-string defaults apply only at construction; a later setter call, even with null,
     * replaces them and nothing restores them.
     */
    private String id = "";
    private String title = "";
    private String content = "";
    private String timestamp = "";
    private String profileImageUrl = "";
    private String imageUrl = "";
    private String action = "";
    private String actionName = "";

    /**
     * Setters store null as given, so a missing value should be passed as "" to keep every getter
     * non-null.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }
}
