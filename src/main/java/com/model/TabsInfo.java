package com.model;

/**
 * One tab of an event as the event list gives it: title, web address, icon, link type ("weblink", "contain"), the tab type number (10 to 20) and whether it is published.
 */
public class TabsInfo {

    private String title;
    private String url;
    private String icon;
    /**
     * The type is text here, while TabItem keeps it as an int. Integer.parseInt throws on a blank
     * or non-numeric value.
     */
    private String type;
    /**
     * Both id and type are kept as the text the event list gives, with no check.
     */
    private String id;
    private String published;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPublished(String published) {
        this.published = published;
    }
}
