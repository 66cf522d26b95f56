/*
 * Each search hit is mapped from snake_case JSON keys such as "exhibitor_name" to camel-case
 * fields, relying on the annotation on every field.
 */
package com.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExhibitorSearchResponse {

    @SerializedName("data")
    public List<ExhibitorSearchItem> data;

    /**
     * A flatter view of an exhibitor than ExhibitorListResponse, with city and country as plain
     * strings and no description or products.
     */
    public class ExhibitorSearchItem{

        @SerializedName("exhibitor_name")
        public String exhibitorName;

        @SerializedName("exhibitor_city")
        public String exhibitorCity;

        @SerializedName("exhibitor_country")
        public String exhibitorCountry;

        @SerializedName("exhibitor_website")
        public String exhibitorWebsite;

        @SerializedName("exhibitor_booth_no")
        public String exhibitorBoothNo;

        @SerializedName("connect_status")
        public String connectStatus;

        @SerializedName("exhibitor_id")
        public String exhibitorId;

        @SerializedName("exhibitor_logo")
        public String exhibitorLogo;
    }
}
