package com.model;

import android.support.v4.app.Fragment;

/**
 * One tab of the main screen's bottom bar: the fragment it shows, its title, its icons, the tab
 * type number (10 to 20, or the server's own number for a web tab) and, for a web tab, its address
 * and link type ("weblink").
 */
public class TabItem {
    /**
     * This holds the fragment instance itself, so it stays reachable for as long as this TabItem
     * does.
     */
    private Fragment fragment;
    private String title;
    private int titleResId;
    private int tabIconResId;
    private int greyIconResId;
    /**
     * The built-in tabs use 10 to 20. A web tab carries the server's own number instead, so do not
     * assume that range.
     */
    private int type;
    /**
     * The url and link type are null unless set, which happens for web tabs. Check linkType before
     * loading the url.
     */
    private String url;
    private String linkType;

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
    }

    public int getTabIconResId() {
        return tabIconResId;
    }

    public void setTabIconResId(int tabIconResId) {
        this.tabIconResId = tabIconResId;
    }

    public void setGreyIconResId(int greyIconResId) {
        this.greyIconResId = greyIconResId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLinkType() {
        return linkType;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }
}
