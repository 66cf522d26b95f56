/*
 * Gson fills one page of speakers from the JSON: data.speakers is the list, and
 * data.stats.nextPage carries the server's paging marker as a string. Everything on a Speaker is a
 * String except organisation, which wraps one name.
 */
package com.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SpeakersResponse {

    @SerializedName("data")
    public SpeakersData data;

    public class SpeakersData{

        @SerializedName("stats")
        public SpeakersStats stats;

        public class SpeakersStats{
            /**
             * Kept as a string, so a caller must parse or compare it in the server's own format to
             * decide whether to fetch more.
             */
            @SerializedName("nextPage")
            public String nextPage;
        }

        @SerializedName("speakers")
        public List<Speaker> speakers;

        public class Speaker{

            @SerializedName("id")
            public String id;

            @SerializedName("name")
            public String name;

            @SerializedName("title")
            public String title;

            @SerializedName("location")
            public String location;

            @SerializedName("profilePicture")
            public String profilePicture;

            @SerializedName("about")
            public String about;

            @SerializedName("website")
            public String website;

            @SerializedName("linkedinProfile")
            public String linkedinProfile;

            @SerializedName("facebookProfile")
            public String facebookProfile;

            /**
             * isFollowing is a string flag, so a test must compare its text rather than use it as
             * a boolean.
             */
            @SerializedName("isFollowing")
            public String isFollowing;

            @SerializedName("email")
            public String email;

            @SerializedName("phone")
            public String phone;

            @SerializedName("extra")
            public String extra;

            /**
             * organisation may be null when the key is missing, so reading organisationName needs
             * a null check first.
             */
            @SerializedName("organisation")
            public SpeakerOrganisation organisation;

            public class SpeakerOrganisation{

                @SerializedName("organisationName")
                public String organisationName;
            }

            public class SpeakerLocation{

                @SerializedName("cityName")
                public String cityName;

                @SerializedName("countryName")
                public String countryName;
            }
        }
    }
}
