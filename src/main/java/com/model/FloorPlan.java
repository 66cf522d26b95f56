package com.model;

/**
 * One floor plan of the venue: its name and image address.
 */
public class FloorPlan {

    /**
     * Both fields stay null until set, and nothing here gives them defaults.
     */
    private String name;
    private String imageUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
