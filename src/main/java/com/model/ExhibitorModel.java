package com.model;

import com.utils.StringUtils;

/**
 * One exhibitor row of the exhibitor lists (all exhibitors and bookmarks): what the list response
 * gives (id, name, website, city, country, booth number, logo, connect status: "1" when the user
 * has bookmarked the exhibitor, its products as one line, its description) plus whether its
 * products line is expanded on screen. E-mail is read by the lists but not in the list response,
 * so it stays null.
 */
public class ExhibitorModel {

    private String id;
    private String name;
    private String website;
    private String city;
    private String country;
    private String boothNo;
    private String logo;
    private String connectStatus;
    private String products;
    private String description;
    /**
     * Email has no setter, so listed() never fills it and getEmail returns null for every listed
     * exhibitor.
     */
    private String email;
    /**
     * This is screen state, not part of the answer. It starts false for each new model.
     */
    private boolean expanded;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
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

    public String getBoothNo() {
        return boothNo;
    }

    public void setBoothNo(String boothNo) {
        this.boothNo = boothNo;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getConnectStatus() {
        return connectStatus;
    }

    public void setConnectStatus(String connectStatus) {
        this.connectStatus = connectStatus;
    }

    public String getProducts() {
        return products;
    }

    public void setProducts(String products) {
        this.products = products;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEmail() {
        return email;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /** The exhibitor as the exhibitor list answer gives it. */
    public static ExhibitorModel listed(ExhibitorListResponse.Exhibitor item) {
        ExhibitorModel exhibitor = new ExhibitorModel();
        exhibitor.setId(item.id);
        exhibitor.setName(item.name);
        exhibitor.setWebsite(item.website);
        exhibitor.setBoothNo(item.boothNo);
        exhibitor.setDescription(item.description);
        // The location may be absent. City and country then stay null, unlike the logo and connect
        // status, which fall back to "".
        if (item.location != null) {
            exhibitor.setCity(item.location.cityName);
            exhibitor.setCountry(item.location.countryName);
        }
        // A logo that fails the StringUtils check is stored as "", never null.
        exhibitor.setLogo(StringUtils.isNotEmptyText(item.logo) ? item.logo : "");
        // A missing status becomes "", so equals("1") simply gives false. Only "1" means
        // bookmarked.
        exhibitor.setConnectStatus(item.connectStatus != null ? item.connectStatus : "");
        return exhibitor;
    }
}
