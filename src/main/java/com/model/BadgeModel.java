package com.model;

import com.utils.AppConfig;

/**
 * The user's badge for the current event (BadgeFragment). The server sends the QR code and bar
 * code images as paths under the API (AppConfig.baseUrl); the getters give their full addresses.
 */
public class BadgeModel {

    private String badgeId;
    private String qrCode;
    private String barCode;

    public void setBadgeId(String badgeId) {
        this.badgeId = badgeId;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public String getQrCodeUrl() {
        // Null stays null rather than becoming the base address followed by "null"; the path is
        // joined with no separator added.
        return qrCode == null ? null : AppConfig.baseUrl + qrCode;
    }

    public String getBarCodeUrl() {
        return barCode == null ? null : AppConfig.baseUrl + barCode;
    }
}
