package com.model;

/**
 * A sponsor of the event: its title, company and logo address.
 */
public class Sponsor {

    /**
     * The title, company and logo stay null until set. Check each one before showing it or loading
     * the logo.
     */
    private String title;
    private String company;
    private String logo;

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

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
