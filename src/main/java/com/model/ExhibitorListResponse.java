/*
 * Gson reads the exhibitor list JSON into these fields by their annotation keys; the top-level key
 * "data" lands in a field named exhibitors, so only the annotation ties the two together.
 */
package com.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExhibitorListResponse {

    @SerializedName("data")
    public List<Exhibitor> exhibitors;

    public class Exhibitor {

        @SerializedName("id")
        public String id;

        @SerializedName("name")
        public String name;

        @SerializedName("logo")
        public String logo;

        @SerializedName("boothNo")
        public String boothNo;

        @SerializedName("website")
        public String website;

        @SerializedName("location")
        public ExhibitorLocation location;

        @SerializedName("connectStatus")
        public String connectStatus;

        /** The products the exhibitor shows, as one line of names. */
        @SerializedName("products")
        public String products;

        @SerializedName("description")
        public String description;

        /**
         * City and country sit in a nested object here, whereas ExhibitorSearchResponse keeps them
         * as flat fields on each item.
         */
        public class ExhibitorLocation{

            @SerializedName("cityName")
            public String cityName;

            @SerializedName("countryName")
            public String countryName;
        }
    }
}
