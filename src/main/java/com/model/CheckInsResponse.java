/*
 * Gson maps the check-ins JSON onto these public fields by the key in each @SerializedName, so a
 * Java field can be renamed freely but the key string must match the server. The reply holds a
 * list of users and a status whose code is kept as a String.
 */
package com.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CheckInsResponse {

    @SerializedName("data")
    public List<CheckInUser> data;

    @SerializedName("status")
    public CheckInStatus status;

    public class CheckInStatus{

        @SerializedName("code")
        public String code;
    }

    /**
     * One checked-in person; every value, including checkInTime, stays the raw JSON string, so any
     * parsing of times or flags happens in the caller.
     */
    public class CheckInUser{

        @SerializedName("userId")
        public String userId;

        @SerializedName("name")
        public String name;

        @SerializedName("profilePicture")
        public String profilePicture;

        @SerializedName("title")
        public String title;

        @SerializedName("checkIn")
        public String checkIn;

        @SerializedName("checkInTime")
        public String checkInTime;

        @SerializedName("atLocation")
        public String atLocation;

        @SerializedName("location")
        public CheckInLocation location;

        @SerializedName("connectStatus")
        public String connectStatus;

        @SerializedName("connectionId")
        public String connectionId;

        @SerializedName("email")
        public String email;

        @SerializedName("about")
        public String about;

        @SerializedName("facebookId")
        public String facebookId;

        @SerializedName("company")
        public String company;

        @SerializedName("designation")
        public String designation;

        @SerializedName("linkedinId")
        public String linkedinId;

        /**
         * Nested inside CheckInUser as a non-static inner class, so building one in code needs a
         * CheckInUser instance.
         */
        public class CheckInLocation{

            @SerializedName("cityName")
            public String cityName;

            @SerializedName("countryName")
            public String countryName;
        }
    }
}
